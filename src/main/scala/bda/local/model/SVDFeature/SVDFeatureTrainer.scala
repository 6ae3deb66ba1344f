package bda.local.model.SVDFeature

import bda.common.Logging
import bda.common.obj.SVDFeaturePoint
import bda.common.util.{Timer, Msg}
import bda.local.evaluate.Classification._
import bda.local.evaluate.Regression._

import scala.collection.mutable.ArrayBuffer

/**
  * Base trainer for SVDFeature models; subclasses define one training iteration.
  */
abstract class SVDFeatureTrainer(val is_reg: Boolean,
                                 val Fu: Int, val Fi: Int, val Fg: Int, val K: Int,
                                 val max_iter: Int) extends Logging {

  private val metric = if (is_reg) "RMSE" else "accuracy"

  /**
   * Assumes labels of -1 and +1 for classification and real values for regression.
   */
  def train(train_pns: Seq[SVDFeaturePoint], valid_pns: Seq[SVDFeaturePoint]): SVDFeatureModel = {
    assert(train_pns.nonEmpty, "train_pns is empty!")

    val b: Double = if (is_reg)
      train_pns.map(_.label).sum / train_pns.size //average
    else {
      // Only labels within 1e-8 of -1 count as negative; every other label counts as positive.
      val n_neg = train_pns.count(rd => math.abs(rd.label + 1.0) < 1e-8) //label=-1
      val n_pos = train_pns.size - n_neg
      // Starting bias is the log-odds, e.g. 30 positives and 10 negatives give log(3) ≈ 1.10; with
      // no negatives it is +Infinity.
      math.log(n_pos / n_neg.toDouble)
    }

    var model = SVDFeatureModel.rand(is_reg, K, Fu, Fi, Fg, b)

    val times = ArrayBuffer[Double]()
    (1 to max_iter).foreach {
      iter =>
        val timer = new Timer()
        model = update(train_pns, model)
        val cost_t = timer.cost()
        times.append(cost_t)

        val msg = Msg("iter" -> iter)
        val train_s = evaluate(train_pns, model)
        msg.append(s"$metric(train)", train_s)
        // valid_pns may be null, and then only the training metric is logged.
        if (valid_pns != null) {
          val test_s = evaluate(valid_pns, model)
          msg.append(s"$metric(test)", test_s)
        }
        msg.append("time cost(ms)", cost_t)
        logInfo(msg.toString)
    }
    // With max_iter of 0 this is 0/0 and logs NaN.
    logInfo("average iteration time:" + times.sum / times.size + "ms")
    model
  }

  protected def update(pns: Seq[SVDFeaturePoint], model: SVDFeatureModel): SVDFeatureModel

  /** Evaluate the mode on given data. */
  def evaluate(pns: Seq[SVDFeaturePoint], model: SVDFeatureModel): Double = {
    val tys = pns.map(pn => (pn.label, model.predict(pn)))
    if (is_reg) RMSE(tys) else accuracy(tys)
  }

  /**
   * For regression this is label minus prediction, e.g. r = 3, y = 2.5 gives 0.5; trainers add
   * learn_rate times it. For classification y is the score (evalY, before its sign is taken) and
   * this is the residual of the logistic loss, which has the sign of the label.
   */
  def error(r: Double, y: Double) = if (is_reg) r - y
  else r / (1 + math.exp(r * y)) // logistic loss

}
