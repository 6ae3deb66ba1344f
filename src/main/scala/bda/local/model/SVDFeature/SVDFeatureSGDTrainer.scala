/*
 * Trains by stochastic gradient descent, updating weights and factors point by point through
 * update calls on the model's own vectors and matrices. Each point therefore sees the changes made
 * by the points before it, and the bias b stays fixed.
 */
package bda.local.model.SVDFeature

import bda.common.obj.SVDFeaturePoint

class SVDFeatureSGDTrainer(is_reg: Boolean,
                           Fu: Int, Fi: Int, Fg: Int, K: Int,
                           max_iter: Int,
                           val learn_rate: Double,
                           val reg: Double) extends SVDFeatureTrainer(is_reg, Fu, Fi, Fg, K, max_iter) {

  override protected def update(pns: Seq[SVDFeaturePoint], model: SVDFeatureModel): SVDFeatureModel = {

    val (wu1, wi1, wg1) = (model.wu, model.wi, model.wg)
    val U = model.U
    val I = model.I

    // contant part for regularizer update
    val c = 1 - learn_rate * reg

    pns.foreach {
      pn =>
        val y = model.evalY(pn)
        val e = error(pn.label, y)
        // Step size for this point: every touched weight is scaled by c, then moved by d times its
        // feature value.
        val d = learn_rate * e
        // Item factors are read before the user step, while ufactor below is read after it, so the
        // item step uses the just-updated U.
        val ifactor = I.dot(pn.i_fs)
        pn.u_fs.foreachActive {
          (f, v) =>
            // update w_i
            wu1.update(f, wu1(f) * c + d * v)
            // update V_i
            for (k <- 0 until K) {
              U.update(k, f, U(k, f) * c + d * v * ifactor(k))
            }
        }

        val ufactor = U.dot(pn.u_fs)
        pn.i_fs.foreachActive {
          (f, v) =>
            // update w_j
            wi1.update(f, wi1(f) * c + d * v)
            // update V_j
            for (k <- 0 until K) {
              I.update(k, f, I(k, f) * c + d * v * ufactor(k))
            }
        }
        pn.g_fs.foreachActive {
          (f, v) =>
            // update w_ij
            wg1.update(f, wg1(f) * c + d * v)
        }
    }

    new SVDFeatureModel(is_reg, model.b, wu1, wi1, wg1, U, I)
  }

}
