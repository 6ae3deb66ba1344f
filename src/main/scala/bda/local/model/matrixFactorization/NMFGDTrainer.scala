/*
 * Full-batch gradient descent: each call sweeps all ratings to sum a gradient for every W row,
 * steps and clips W, then sweeps again to do the same for H, building new maps instead of editing
 * the model.
 */
package bda.local.model.matrixFactorization

import bda.common.linalg.DenseVector

private[matrixFactorization] class NMFGDTrainer(
  override val K:Int,
  override val learn_rate:Double,
  override val reg:Double,
  override val max_iter:Int
) extends NMFTrainer(K, learn_rate, reg, max_iter) {

  override def update(R:Seq[(Int,Int,Double)], model:NMFModel, lrate:Double):NMFModel = {
    val W = model.W
    val H = model.H
    val new_W = updateW(R, W, H, lrate)
    // H's residuals are computed against the already-updated new_W, not the old W.
    val new_H = updateH(R, new_W, H, lrate)
    new NMFModel(new_W, new_H)
  }

  private def updateW(R:Seq[(Int,Int,Double)],
                      W:Map[Int,DenseVector[Double]],
                      H:Map[Int,DenseVector[Double]],
                      lrate:Double):Map[Int,DenseVector[Double]] = {
    // accumulate the gradient over all ratings
    val grad_W = W.map { case (i, vs) => (i, new DenseVector[Double](vs.size)) }
    // Each rating adds H(j) times its residual to row i's gradient, so a row with several ratings
    // sums them all.
    for((i,j,v) <- R) {
      val e_ij = v - W(i).dot(H(j))
      grad_W(i) += H(j) * e_ij
    }

    // gradient step, then clip to non-negative values
    W.map { case (i, ws) =>
      // With lrate 0.01 and reg 0.1, ws shrinks by the factor 0.999, then gains 0.01 times the
      // summed gradient; negatives are clipped to zero.
      val new_ws = ws*(1 - lrate*reg) + grad_W(i)*lrate
      (i, new_ws.map(math.max(_, 0)))
    }
  }

  private def updateH(R:Seq[(Int,Int,Double)],
                      W:Map[Int,DenseVector[Double]],
                      H:Map[Int,DenseVector[Double]],
                      lrate:Double):Map[Int,DenseVector[Double]] = {
    // accumulate the gradient over all ratings
    val grad_H = H.map { case (h, vs) => (h, new DenseVector[Double](vs.size)) }
    for((i,j,v) <- R) {
      val e_ij = v - W(i).dot(H(j))
      grad_H(j) += W(i) * e_ij
    }

    // gradient step, then clip to non-negative values
    H.map { case (j, hs) =>
      val new_hs = hs*(1 - lrate*reg) + grad_H(j)*lrate
      (j, new_hs.map(math.max(0, _)))
    }
  }
}
