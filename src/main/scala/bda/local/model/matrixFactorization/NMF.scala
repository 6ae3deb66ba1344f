package bda.local.model.matrixFactorization

import bda.common.util.Msg
import bda.common.Logging

/** non-negative matrix factorization: R = W * H
  *
  * @param trainR train data
  * @param validR validate data
  * @param K rank of matrixs W and H
  * @param optimizer optimize method, "sgd" or "gd"
  * @param learn_rate learn rate
  * @param reg regularization parameter
  * @param max_iter maximum iterations
  *
  */
object NMF extends Logging {
  def train(trainR:Seq[(Int,Int,Double)],
            validR:Seq[(Int,Int,Double)] = null,
            K:Int = 10,
            optimizer:String = "sgd",
            learn_rate:Double = 0.01,
            reg:Double = 0.1,
            max_iter:Int = 100): NMFModel = {

    // A null validR means no validation, and it is logged as size 0.
    val n_valid = if(validR == null) 0 else validR.size
    val msg = Msg("n(train)"->trainR.size, "n(validate)"->n_valid,
      "K"->K, "optimizer"->optimizer, "learn_rate"->learn_rate, "reg"->reg, "max_iter"->max_iter)
    logInfo(msg.toString)

    // Names must match exactly and are case-sensitive. Any other value throws before training
    // starts.
    val trainer:NMFTrainer = optimizer match {
      case "sgd" => new NMFSGDTrainer(K, learn_rate, reg, max_iter)
      case "gd" =>  new NMFGDTrainer(K, learn_rate, reg, max_iter)
      case _ => throw new IllegalArgumentException(s"Unsupported optimizer ${optimizer}!")
    }

    trainer.train(trainR, validR)
  }

}
