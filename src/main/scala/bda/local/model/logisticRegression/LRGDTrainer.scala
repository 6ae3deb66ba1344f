/*
 * Runs one full-batch gradient-ascent step on the multiclass logistic log-likelihood: the
 * prediction error of every point is summed into fresh bias and weight gradients, then a new model
 * is built from the decayed old parameters plus the scaled gradients, so the input model is left
 * unchanged.
 */
package bda.local.model.logisticRegression

import bda.common.linalg.{DenseVector, DenseMatrix}
import bda.common.obj.LabeledPoint

private[logisticRegression]
class LRGDTrainer(override val class_num: Int, override val feature_num: Int,
                  override val max_iter: Int,
                  val learn_rate: Double, val reg: Double)
    extends LRTrainer(class_num, feature_num, max_iter) {

    /**
     * Batch Gradient Descent
     */
    override def update(points: Seq[LabeledPoint], model: LRModel, iter: Int): LRModel = {
        val bs = model.bs
        val W = model.W

        val grad_bs = new DenseVector[Double](bs.size)
        val grad_W = new DenseMatrix[Double](W.rowNum, W.colNum)

        for(pnt <- points) {
            val ys = model.evalClassProbability(pnt)
            for (c <- 0 until class_num) {
                // The error is the one-hot target minus the predicted probability; e.g. label 1
                // with ys(1)=0.7 gives 0.3 for class 1.
                val e = if (c == math.round(pnt.label).toInt) 1.0 - ys(c) else -ys(c)  // get constant of transfer function
                grad_bs(c) += e
                pnt.fs.foreachActive {
                    case (f, v) => {
                        grad_W(c, f) += e * v
                    }
                }
            }
        }

        // iter starts at 1, so the rate never divides by zero; learn_rate 0.01 at iter 4 gives
        // 0.005.
        val lrate = learn_rate / math.sqrt(iter)
        val new_bs = bs * (1.0 - lrate * reg) + grad_bs * lrate
        val new_W = W * (1.0 - lrate * reg) + grad_W * lrate
        new LRModel(new_bs, new_W)

    }

}
