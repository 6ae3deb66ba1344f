/*
 * Wraps an array of numbers without copying it. The arithmetic operators and map build new
 * vectors, and the element-wise ones go through zip and its size check. By contrast, update, +=,
 * /= and copy write straight into data, so any other holder of that array sees the change. The
 * sparse overloads of += and dot visit only the active (index, value) pairs through foreachActive.
 * The companion builds vectors of zeros, ones and counts.
 */
package bda.common.linalg

import scala.reflect.ClassTag

import bda.common.linalg.immutable.SparseVector

/** A dense vector of Int or Double values, changed in place by update, +=, /= and copy. */
class DenseVector[T](val data: Array[T])(implicit ct: ClassTag[T], num: Numeric[T]) extends Serializable {

  def this(size: Int)(implicit ct: ClassTag[T], num: Numeric[T]) = this(new Array[T](size))

  def size: Int = data.length

  def apply(i: Int): T = data(i)

  def update(i: Int, v: T): Unit = data(i) = v

  def map[U: ClassTag : Numeric](f: T => U): DenseVector[U] = new DenseVector[U](data.map(f))

  /**
   * Shared by the element-wise operators: a size mismatch makes require throw
   * IllegalArgumentException, and matching sizes give a new array, leaving both inputs unchanged.
   */
  private def zip(other: DenseVector[T])(f: (T, T) => T): DenseVector[T] = {
    require(size == other.size, s"size mismatch: $size vs ${other.size}")
    new DenseVector[T](Array.tabulate(size)(i => f(data(i), other.data(i))))
  }

  def +(s: T): DenseVector[T] = map(num.plus(_, s))

  def +(other: DenseVector[T]): DenseVector[T] = zip(other)(num.plus)

  def *(s: T): DenseVector[T] = map(num.times(_, s))

  /** element-wise product */
  def *(other: DenseVector[T]): DenseVector[T] = zip(other)(num.times)

  def /(s: T)(implicit f: Fractional[T]): DenseVector[T] = map(f.div(_, s))

  /** element-wise division */
  def /(other: DenseVector[T])(implicit f: Fractional[T]): DenseVector[T] = zip(other)(f.div)

  /**
   * Writes in place, index by index over this vector's size, reading other through apply rather
   * than zip.
   */
  def +=(other: DenseVector[T]): Unit = for (i <- 0 until size) data(i) = num.plus(data(i), other(i))

  def +=(other: SparseVector[T]): Unit = other.foreachActive((i, v) => data(i) = num.plus(data(i), v))

  def /=(s: T)(implicit f: Fractional[T]): Unit = for (i <- 0 until size) data(i) = f.div(data(i), s)

  /**
   * Multiplies element-wise through zip, so sizes must match, then sums the products.
   */
  def dot(other: DenseVector[T]): T = zip(other)(num.times).sum

  def dot(other: SparseVector[T]): T = {
    var s = num.zero
    other.foreachActive((i, v) => s = num.plus(s, num.times(data(i), v)))
    s
  }

  def sum: T = data.sum

  def norm: Double = math.sqrt(data.map(v => num.toDouble(num.times(v, v))).sum)

  def maxValue: T = data.max

  def minValue: T = data.min

  def argmax(): Int = data.indices.maxBy(i => data(i))

  /** softmax: exp of each value, divided by their sum */
  def expNormalize(): DenseVector[Double] = {
    // Subtracting the maximum first keeps every exponent at or below 0, so exp cannot overflow,
    // and the ratios stay the same; values 1000 and 999 give exp(0) and exp(-1), which normalize
    // to about 0.73 and 0.27.
    val m = num.toDouble(maxValue)
    val es = data.map(v => math.exp(num.toDouble(v) - m))
    val s = es.sum
    new DenseVector[Double](es.map(_ / s))
  }

  def toDouble: DenseVector[Double] = map(num.toDouble)

  /** takes the values of other in place */
  def copy(other: DenseVector[T]): Unit = Array.copy(other.data, 0, data, 0, size)

  override def toString: String = data.mkString(" ")
}

object DenseVector {
  def zeros[T: ClassTag : Numeric](size: Int): DenseVector[T] = new DenseVector[T](size)

  def ones[T: ClassTag](size: Int)(implicit num: Numeric[T]): DenseVector[T] =
    new DenseVector[T](Array.fill(size)(num.one))

  /** how often each of 0 until K occurs in ids */
  def count(K: Int, ids: Array[Int]): DenseVector[Int] = {
    val v = zeros[Int](K)
    // Each id must lie in 0 until K or the array index throws; a repeated id adds up, so ids 1, 1,
    // 0 with K = 3 give 1 2 0.
    ids.foreach(i => v(i) += 1)
    v
  }
}
