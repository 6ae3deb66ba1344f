/*
 * Takes one full-batch gradient step per call, in three blocks run in order: global weights, user
 * weights and factors, then item weights and factors. Each block sums error-weighted gradients
 * over all points using the model it receives, so later blocks predict with the earlier blocks'
 * new values. The bias b is never changed.
 */
package bda.local.model.SVDFeature

import bda.common.linalg.{DenseMatrix, DenseVector}
import bda.common.obj.SVDFeaturePoint

class SVDFeatureGDTrainer(is_reg: Boolean,
                          Fu: Int, Fi: Int, Fg: Int, K: Int,
                          max_iter: Int,
                          val learn_rate: Double,
                          val reg: Double) extends SVDFeatureTrainer(is_reg, Fu, Fi, Fg, K, max_iter) {

  /**
   * Reordering these calls changes the result, since each block evaluates predictions on the model
   * returned by the one before.
   */
  override protected def update(pns: Seq[SVDFeaturePoint], model: SVDFeatureModel): SVDFeatureModel = {
    var mod = model
    mod = updateGlobal(pns, mod)
    mod = updateUser(pns, mod)
    mod = updateItem(pns, mod)
    mod
  }

  def updateGlobal(pns: Seq[SVDFeaturePoint], model: SVDFeatureModel): SVDFeatureModel = {
    val (wu1, wi1, wg1) = (model.wu, model.wi, model.wg)
    val U = model.U
    val I = model.I

    val grad_wg = DenseVector.zeros[Double](wg1.size)

    pns.foreach {
      pn =>
        val y = model.evalY(pn)
        val e = error(pn.label, y)

        grad_wg += pn.g_fs * e
    }

    // Gradients are summed over pns, not averaged. The decay factor shrinks the old weights, e.g.
    // learn_rate 0.1 and reg 0.01 give 0.999.
    val new_wg = wg1 * (1 - learn_rate * reg) + grad_wg * learn_rate
    new SVDFeatureModel(is_reg, model.b, wu1, wi1, new_wg, U, I)
  }

  def updateUser(pns: Seq[SVDFeaturePoint], model: SVDFeatureModel): SVDFeatureModel = {
    val (wu1, wi1, wg1) = (model.wu, model.wi, model.wg)
    val U = model.U
    val I = model.I

    val grad_wu = DenseVector.zeros[Double](wu1.size)
    val grad_U = DenseMatrix.zeros[Double](U.rowNum, U.colNum)

    pns.foreach {
      pn =>
        val y = model.evalY(pn)
        val e = error(pn.label, y)

        // K-vector of item factors for this point; the gradient for user factor (k, f) is v * e *
        // ifactor(k).
        val ifactor = I.dot(pn.i_fs)
        pn.u_fs.foreachActive {
          (f, v) =>
            grad_wu.update(f, grad_wu(f) + v * e)
            for (k <- 0 until K) {
              grad_U.update(k, f, grad_U(k, f) + v * e * ifactor(k))
            }
        }
    }

    val new_wu = wu1 * (1 - learn_rate * reg) + grad_wu * learn_rate
    val new_U = U * (1 - learn_rate * reg) + grad_U * learn_rate
    new SVDFeatureModel(is_reg, model.b, new_wu, wi1, wg1, new_U, I)
  }

  def updateItem(pns: Seq[SVDFeaturePoint], model: SVDFeatureModel): SVDFeatureModel = {
    val (wu1, wi1, wg1) = (model.wu, model.wi, model.wg)
    val U = model.U
    val I = model.I

    val grad_wi = DenseVector.zeros[Double](wi1.size)
    val grad_I = DenseMatrix.zeros[Double](I.rowNum, I.colNum)

    pns.foreach {
      pn =>
        val y = model.evalY(pn)
        val e = error(pn.label, y)

        // Here ifactor holds the user-side factors U.dot(pn.u_fs), which build the item-factor
        // gradient.
        val ifactor = U.dot(pn.u_fs)
        pn.i_fs.foreachActive {
          (f, v) =>
            grad_wi.update(f, grad_wi(f) + v * e)
            for (k <- 0 until K) {
              grad_I.update(k, f, grad_I(k, f) + v * e * ifactor(k))
            }
        }
    }

    val new_wi = wi1 * (1 - learn_rate * reg) + grad_wi * learn_rate
    val new_I = I * (1 - learn_rate * reg) + grad_I * learn_rate
    new SVDFeatureModel(is_reg, model.b, wu1, new_wi, wg1, U, new_I)
  }

}
