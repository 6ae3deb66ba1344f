package bda.common.linalg.mutable

import scala.collection.mutable

/** A sparse vector of the given size whose active values are set by update. */
class SparseVector[T](val size: Int) extends Serializable {
  private val values = mutable.TreeMap[Int, T]()

  def update(i: Int, v: T): Unit = values(i) = v

  /** calls f on each (index, value) pair that is set, in index order */
  def foreachActive(f: (Int, T) => Unit): Unit = values.foreach { case (i, v) => f(i, v) }
}
