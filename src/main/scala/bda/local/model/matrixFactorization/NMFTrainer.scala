/*
 * Shared training loop: it seeds random factors for each row and column id seen in training and
 * logs the initial RMSE. It then runs max_iter rounds of the subclass's update with a decaying
 * rate, logging training and optional validation RMSE plus timing.
 */
package bda.local.model.matrixFactorization

import scala.collection.mutable.ArrayBuffer

import bda.common.util.{Msg, Timer}
import bda.common.Logging
import bda.local.evaluate.Regression

private[matrixFactorization] abstract class NMFTrainer(
  val K:Int,
  val learn_rate:Double,
  val reg:Double,
  val max_iter:Int
) extends Logging {
  def train(trainR:Seq[(Int,Int,Double)], validR:Seq[(Int,Int,Double)]):NMFModel = {
    // Makes K*std*std equal the mean training rating, e.g. mean 4 and K 10 give std sqrt(0.4),
    // about 0.63.
    val std = math.sqrt(trainR.map(_._3).sum / (K * trainR.size))
    val rs = trainR.map(_._1).distinct
    val cs = trainR.map(_._2).distinct
    var model = NMFModel.rand(rs, cs, K, std)

    val train_rmse = evaluate(trainR, model)
    val msg = Msg("initial trainRMSE"->train_rmse)
    if(validR != null) {
      val valid_rmse = evaluate(validR, model)
      msg.append("validRMSE", valid_rmse)
    }
    logInfo(msg.toString)

    val times = ArrayBuffer[Double]()
    for(iter <- 1 to max_iter) {
      val timer = new Timer()
      // learning rate decays with 1/sqrt(iter)
      val lrate = learn_rate / math.sqrt(iter)
      // Reassigned because the gradient descent trainer returns a new model while the stochastic
      // one returns the same one; at iter 4, lrate is learn_rate/2.
      model = update(trainR, model, lrate)
      val cost_t = timer.cost()
      times.append(cost_t)

      val train_rmse = evaluate(trainR, model)
      val msg = Msg("iter"->iter, "trainRMSE"->train_rmse)
      if(validR != null) {
        val valid_rmse = evaluate(validR, model)
        msg.append("validRMSE", valid_rmse)
      }
      msg.append("time cost(ms)", cost_t)
      logInfo(msg.toString)
    }
    logInfo(s"average iteration time:${times.sum / times.size}ms")

    model
  }

  protected def update(R:Seq[(Int,Int,Double)], model:NMFModel, lrate:Double):NMFModel

  protected def evaluate(R:Seq[(Int,Int,Double)], model:NMFModel):Double = {
    // Pairs are (actual, predicted), in that order, for Regression.RMSE.
    val tys = R.map { case (i,j,v) => (v, model.predict(i, j)) }
    Regression.RMSE(tys)
  }
}
