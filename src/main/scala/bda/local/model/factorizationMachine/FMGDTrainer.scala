/*
 * Trains a factorization machine by full-batch gradient descent. FMTrainer.initialize first sets
 * the feature count, bias and label range. Each iteration then sums the gradients from getGradient
 * over all training examples and applies one updateWeight step. Each iteration's time is logged as
 * an average at the end, and metrics are logged each iteration only when is_detail is set.
 */
package bda.local.model.factorizationMachine

import scala.collection.mutable.ArrayBuffer
import bda.common.util.{Msg, Timer}
import bda.common.linalg.mutable.SparseVector

/**
  * train FM model by gradient descent(GD)
  */
private[factorizationMachine] class FMGDTrainer(override val is_regression:Boolean,
                                                override val learn_rate:Double,
                                                override val max_iter:Int,
                                                override val dim:(Boolean, Int),
                                                override val init_std:Double,
                                                override val reg:(Double, Double),
                                                override val is_detail:Boolean)
  extends FMTrainer(is_regression, learn_rate, max_iter, dim, init_std, reg, is_detail)
{

  override def train(train_data:Seq[(Double, SparseVector[Double])], test_data:Seq[(Double, SparseVector[Double])]): FMModel = {
    val num_example = train_data.length
    require(num_example > 0)

    // Must run before initWeight, which requires the feature count that this call reads from the
    // first example's vector size.
    initialize(train_data)
    var weight = initWeight()

    val w_len = weight.size
    val times = new ArrayBuffer[Double]
    // optimization
    for(iter <- 1 to max_iter) {
      val time: Timer = new Timer()
      // A fresh accumulator each iteration means only this pass's gradient sum reaches the update.
      val grad = Array.fill[Double](w_len)(0)
      train_data.foreach(a => {
          val g = getGradient(a._2, weight, a._1)
          (0 until w_len).foreach(i => grad(i) = grad(i) + g(i))
        }
      )
      // Passing iter makes the step learn_rate / sqrt(iter); for example, learn_rate 0.001 at iter
      // 4 gives a step of 0.0005.
      weight = updateWeight(weight, grad, iter)
      val cost_time = time.cost()
      times.append(cost_time)

      if(is_detail) {
        val model = toModel(weight)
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
