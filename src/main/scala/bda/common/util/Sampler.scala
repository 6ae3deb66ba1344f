package bda.common.util

import bda.common.linalg.DenseVector

import scala.util.Random

object Sampler {
  /** an Int in [0, K) */
  def uniform(K: Int): Int = Random.nextInt(K)

  /** index i drawn with probability w(i) / sum(w); the weights need not be normalized */
  def multinomial(w: DenseVector[Double]): Int = {
    var r = Random.nextDouble() * w.sum
    var i = 0
    while (i < w.size - 1 && r >= w(i)) {
      r -= w(i)
      i += 1
    }
    i
  }

  /** 1 with probability p, else 0 */
  def Bernoulli(p: Double): Int = if (Random.nextDouble() < p) 1 else 0
}
