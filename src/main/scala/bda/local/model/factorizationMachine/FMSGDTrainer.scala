/*
 * Trains a factorization machine by stochastic gradient descent, updating the weights after every
 * training example within a pass instead of once per pass. FMTrainer.initialize sets the feature
 * count, bias and label range before the weights are drawn. Each pass is timed for the averaged
 * log line, and metrics are logged per pass only when is_detail is set.
 */
package bda.local.model.factorizationMachine

import scala.collection.mutable.ArrayBuffer
import bda.common.util.{Msg, Timer}
import bda.common.linalg.mutable.SparseVector

/**
  * train FM model by stochastic gradient descent (SGD)
  */
private[factorizationMachine] class FMSGDTrainer(override val is_regression: Boolean,
                                                 override val learn_rate: Double,
                                                 override val max_iter: Int,
                                                 override val dim: (Boolean, Int),
                                                 override val init_std: Double,
                                                 override val reg: (Double, Double),
                                                 override val is_detail: Boolean)
  extends FMTrainer(is_regression, learn_rate, max_iter, dim, init_std, reg, is_detail)
{

  override def train(train_data: Seq[(Double, SparseVector[Double])], test_data: Seq[(Double, SparseVector[Double])]) = {
    val num_example = train_data.length
    require(num_example > 0)

    initialize(train_data)
    var weight = initWeight()

    val w_len = weight.size
    val times = new ArrayBuffer[Double]
    // A zero gradient makes this a pure shrink before training: each weight is scaled by 1 -
    // learn_rate * r, using r1 for one-way weights and r2 for factor weights.
    weight = updateWeight(weight, Array.fill[Double](w_len)(0))
    // optimization
    for(iter <- 1 to max_iter) {
      val time: Timer = new Timer()
      val grad = Array.fill[Double](w_len)(0)
      train_data.foreach(a => {
        val g = getGradient(a._2, weight, a._1)
        // The default iter of 1 keeps the step at learn_rate for every example, so the rate does
        // not decay across passes.
        weight = updateWeight(weight, g)
      })
      val cost_time = time.cost()
      times.append(cost_time)
      val model: FMModel = toModel(weight)

      if(is_detail) {
        val msg: Msg = evaluateModel(train_data, test_data, model)
        msg.append(s"cost time(ms):", cost_time)
        msg.append(s"iter: ", iter)
        logInfo(msg.toString)
      }
    }
    logInfo("average iteration time:" + times.sum / times.size + "ms")
    toModel(weight)
  }

}
