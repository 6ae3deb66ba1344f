package bda.local.model.logisticRegression

import bda.common.linalg.DenseVector
import bda.common.obj.LabeledPoint

private[logisticRegression]
class LRSGDTrainer(override val class_num: Int, override val feature_num: Int,
                   override val max_iter: Int,
                   val learn_rate: Double, val reg: Double)
    extends LRTrainer(class_num, feature_num, max_iter) {

    /**
     * Stochastic Gradient Descent: update the model with each sample in turn
     */
    override def update(points: Seq[LabeledPoint], model: LRModel, iter: Int): LRModel = {
        // The step shrinks with each pass, e.g. learn_rate 0.01 at iter 4 gives 0.005.
        val lrate = learn_rate / math.sqrt(iter)
        for(rd <- points) {
            // Changes the model in place, so each sample sees the weights left by the one before
            // it.
            sgd_update(rd, lrate, model)
        }

        model
    }


    /**
     * Stochastic Gradient Descent
     * update model based on each sample
     *
     * @param rd: one sample
     */
    private def sgd_update(rd: LabeledPoint, lrate: Double, model: LRModel) {

        // Probabilities are taken once before any weight changes, so the bias and feature updates
        // use the same y.
        val y: DenseVector[Double] = model.evalClassProbability(rd)  // get a C dim vector
        for(c <- 0 until class_num) {
            val e = if (c == math.round(rd.label).toInt) 1.0 - y(c) else -y(c)  // get constant of transfer function
            // Multiplying by (1 - lrate * reg) shrinks the old weight, e.g. 0.01 * 0.01 gives
            // 0.9999.
            model.bs(c) = (1.0 - lrate * reg) * model.bs(c) + lrate * e
        }
        // Only active features get updated, so inactive weights are neither changed nor shrunk.
        rd.fs.foreachActive {  // for sparse structure
            case (f, v) => {
                for(c <- 0 until class_num) {
                    val e = if (c == math.round(rd.label).toInt) 1.0 - y(c) else -y(c)
                    model.W(c, f) = (1.0 - lrate * reg) * model.W(c, f) + lrate * e * v
                }
            }
        }
    }

}
