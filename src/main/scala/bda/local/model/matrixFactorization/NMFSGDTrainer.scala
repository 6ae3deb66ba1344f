/*
 * Stochastic gradient step that mutates the model's W and H vectors in place, one rating at a
 * time, and returns the same model object.
 */
package bda.local.model.matrixFactorization

private[matrixFactorization] class NMFSGDTrainer(
  override val K:Int,
  override val learn_rate:Double,
  override val reg:Double,
  override val max_iter:Int
) extends NMFTrainer(K, learn_rate, reg, max_iter) {

  override def update(R:Seq[(Int,Int,Double)], model:NMFModel, lrate:Double):NMFModel = {
    val W = model.W
    val H = model.H
    // W and H are updated in place, one rating at a time
    for((i,j,v) <- R) {
      val e_ij = v - model.predict(i, j)
      for(k <- 0 until K) {
        // e_ij stays fixed for all k of a rating, while the H update below already uses the
        // clipped new W(i)(k).
        val w_ik = W(i)(k)*(1-lrate*reg) + H(j)(k)*lrate*e_ij
        W(i)(k) = math.max(0, w_ik)

        val h_jk = H(j)(k)*(1-lrate*reg) + W(i)(k)*lrate*e_ij
        H(j)(k) = math.max(0, h_jk)
      }
    }
    model
  }

}
