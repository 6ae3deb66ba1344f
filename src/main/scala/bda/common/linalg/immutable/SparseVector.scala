package bda.common.linalg.immutable

import scala.reflect.ClassTag

/**
 * A sparse vector of the given size holding the (index, value) pairs that are active, in index
 * order. Its text form is "<size> <i:v,i:v,...>".
 */
class SparseVector[T](val size: Int, indices: Array[Int], values: Array[T])(implicit ct: ClassTag[T])
  extends Serializable {

  def foreachActive(f: (Int, T) => Unit): Unit = for (k <- indices.indices) f(indices(k), values(k))

  def *(s: T)(implicit num: Numeric[T]): SparseVector[T] = new SparseVector[T](size, indices, values.map(num.times(_, s)))

  override def toString: String =
    s"$size ${indices.indices.map(k => s"${indices(k)}:${values(k)}").mkString(",")}"
}

object SparseVector {
  def apply[T: ClassTag](size: Int, pairs: Iterable[(Int, T)]): SparseVector[T] = {
    val sorted = pairs.toArray.sortBy(_._1)
    new SparseVector[T](size, sorted.map(_._1), sorted.map(_._2))
  }

  def apply[T: ClassTag](size: Int)(pairs: IterableOnce[(Int, T)]): SparseVector[T] =
    apply(size, pairs.iterator.toSeq)

  def empty[T: ClassTag](size: Int): SparseVector[T] = apply(size, Nil)

  /** reads the text form "<size> <i:v,i:v,...>" */
  def parse(s: String): SparseVector[Double] = {
    val ss = s.trim.split(" ", 2)
    val pairs = if (ss.length < 2) Nil else ss(1).split(",").toSeq.map { kv =>
      val Array(i, v) = kv.split(":")
      (i.toInt, v.toDouble)
    }
    apply(ss(0).toInt, pairs)
  }
}
