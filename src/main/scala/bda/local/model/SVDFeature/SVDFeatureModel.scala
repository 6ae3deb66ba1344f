/*
 * Scores a feature point as a global bias, plus linear terms over its user, item and global
 * feature vectors, plus the dot product of the user and item features each projected through a
 * K-row factor matrix. Regression models return that score and others its sign. The companion
 * builds a starting model and reads back one written by save.
 */
package bda.local.model.SVDFeature

import bda.common.Logging
import bda.common.linalg._
import bda.common.obj.SVDFeaturePoint
import bda.common.util.io

@SerialVersionUID(1L)
class SVDFeatureModel(val is_reg: Boolean, val b: Double, val wu: DenseVector[Double],
                      val wi: DenseVector[Double], val wg: DenseVector[Double],
                      val U: DenseMatrix[Double], val I: DenseMatrix[Double]) extends Logging {

  def evalY(p: SVDFeaturePoint): Double = {
    var y: Double = b + (wu dot p.u_fs) + (wi dot p.i_fs) + (wg dot p.g_fs)
    // interaction of the user and item latent factors
    y += (U dot p.u_fs).dot(I dot p.i_fs)
    y
  }

  def predict(p: SVDFeaturePoint): Double = {
    // signum gives -1, 0 or 1, so a score of exactly zero predicts 0.
    if (is_reg) evalY(p) else math.signum(evalY(p))
  }

  override def toString = {
    s"""  b: ${b}\r
        | wu: norm=${wu.norm}, max=${wu.maxValue}, min=${wu.minValue}
        | wi: norm=${wi.norm}, max=${wi.maxValue}, min=${wi.minValue}
        |  U: norm=${U.norm}, max=${U.maxValue}, min=${U.minValue}
        |  I: norm=${I.norm}, max=${I.maxValue}, min=${I.minValue}
     """.stripMargin
  }

  def save(model_pt: String) = {
    logInfo(s"save model: ${model_pt}")
    io.writeObject(model_pt, this)
  }
}

object SVDFeatureModel extends Logging {
  def rand(is_reg: Boolean, K: Int, Fu: Int, Fi: Int, Fg: Int, b: Double) = {
    val wu = DenseVector.zeros[Double](Fu)
    val wi = DenseVector.zeros[Double](Fi)
    val wg = DenseVector.zeros[Double](Fg)
    // Random factor entries are scaled by sqrt(1/K), e.g. by 0.5 for K=4, while all linear weights
    // start at zero.
    val std = math.sqrt(1.0/K)
    val U = DenseMatrix.rand(K, Fu) * std
    val I = DenseMatrix.rand(K, Fi) * std
    new SVDFeatureModel(is_reg, b, wu, wi, wg, U, I)
  }

  def load(model_pt: String) = {
    logInfo(s"load model from: ${model_pt}")
    io.readObject[SVDFeatureModel](model_pt)
  }
}
