/*
 * Drives training for both optimizers. A random model is scored once first. Each of the iterations
 * 1 to max_iter then calls the subclass update and logs train accuracy, validation accuracy when
 * validation points are given, and how long the update took. Subclasses may return a new model or
 * change the given one in place and return it.
 */
package bda.local.model.logisticRegression

import bda.common.obj.LabeledPoint
import bda.common.util.{Timer, Msg}
import bda.common.Logging
import bda.local.evaluate.Classification._

private[logisticRegression]
abstract class LRTrainer(val class_num: Int, val feature_num: Int, val max_iter: Int) extends Logging {

    /**
     *
     * @param train_points training dataset
     * @param valid_points validation dataset
     */
    def train(train_points: Seq[LabeledPoint], valid_points: Seq[LabeledPoint] = null): LRModel = {

        var model = LRModel.rand(class_num, feature_num)

        val msg = Msg("iter" -> 0, "accuracy(train)" -> evaluate(model, train_points))
        if (valid_points != null) msg.append("accuracy(validate)", evaluate(model, valid_points))

        logInfo(msg.toString())

        // Iteration
        for (iter <- 1 to max_iter) {
            val timer = new Timer()
            // The result must be reassigned, because the batch trainer returns a fresh model
            // instead of changing this one.
            model = update(train_points, model, iter)
            val time_cost = timer.cost()

            val msg = Msg("iter" -> iter, "accuracy(train)" -> evaluate(model, train_points))
            if (valid_points != null) msg.append("accuracy(validate)", evaluate(model, valid_points))
            msg.append("time cost(ms)", time_cost)
            logInfo(msg.toString())
        }

        model
    }

    protected def update(points: Seq[LabeledPoint], model: LRModel, iter: Int): LRModel

    /**
     * Pairs each true label with the predicted class as a Double and scores the pairs with
     * accuracy.
     */
    def evaluate(model: LRModel, points: Seq[LabeledPoint]): Double = {
        val tys = for (pnt <- points) yield {
            (pnt.label, model.predict(pnt).toDouble)
        }

        accuracy(tys)
    }
}
