package bda.common.linalg

import scala.reflect.ClassTag
import scala.util.Random

import bda.common.linalg.immutable.SparseVector

/** A dense matrix of Int or Double values, held as an array of rows. */
class DenseMatrix[T](val rows: Array[Array[T]])(implicit ct: ClassTag[T], num: Numeric[T]) extends Serializable {

  def this(row_num: Int, col_num: Int)(implicit ct: ClassTag[T], num: Numeric[T]) =
    this(Array.fill(row_num)(new Array[T](col_num)))

  def rowNum(): Int = rows.length

  def colNum(): Int = if (rows.isEmpty) 0 else rows(0).length

  def apply(i: Int, j: Int): T = rows(i)(j)

  def update(i: Int, j: Int, v: T): Unit = rows(i)(j) = v

  def col(j: Int): DenseVector[T] = new DenseVector[T](rows.map(_(j)))

  def map[U: ClassTag : Numeric](f: T => U): DenseMatrix[U] = new DenseMatrix[U](rows.map(_.map(f)))

  def +(s: T): DenseMatrix[T] = map(num.plus(_, s))

  def +(other: DenseMatrix[T]): DenseMatrix[T] =
    new DenseMatrix[T](rows.zip(other.rows).map { case (a, b) => a.zip(b).map { case (x, y) => num.plus(x, y) } })

  def *(s: T): DenseMatrix[T] = map(num.times(_, s))

  /** the matrix times a sparse vector: one value per row */
  def dot(v: SparseVector[T]): DenseVector[T] = new DenseVector[T](rows.map(new DenseVector[T](_).dot(v)))

  def toDouble: DenseMatrix[Double] = map(num.toDouble)

  /** each row divided by its sum */
  def normalizeRow()(implicit f: Fractional[T]): DenseMatrix[T] = new DenseMatrix[T](rows.map { r =>
    val s = r.sum
    r.map(f.div(_, s))
  })

  /** sets all values to zero */
  def clear(): Unit = rows.foreach(r => r.indices.foreach(r(_) = num.zero))

  def norm: Double = new DenseVector[T](rows.flatten).norm

  def maxValue: T = rows.map(_.max).max

  def minValue: T = rows.map(_.min).min

  override def toString: String = rows.map(_.mkString(" ")).mkString("\n")
}

object DenseMatrix {
  def zeros[T: ClassTag : Numeric](row_num: Int, col_num: Int): DenseMatrix[T] = new DenseMatrix[T](row_num, col_num)

  /** Gaussian entries of mean 0 and standard deviation 1 */
  def rand(row_num: Int, col_num: Int): DenseMatrix[Double] =
    new DenseMatrix[Double](Array.fill(row_num, col_num)(Random.nextGaussian()))
}
