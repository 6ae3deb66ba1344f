package bda.local.model.logisticRegression

import bda.common.obj.LabeledPoint
import bda.common.util.Msg
import bda.common.Logging

/**
 * Logistic Regression Classification
 */
object LR extends Logging {

    /**
     * @param train_points  training dataset
     * @param class_num     # of class, if -1 then calculate class # according to train_points
     * @param optimizer     optimizing algorithm : "gd" or "sgd", default is "sgd" (a stochastic gradient descent algorithm).
     * @param max_iter      # of iteration, default is 100
     * @param learn_rate    learning rate, default is 0.01.
     * @param reg           regularized term, default is 0.01.
     * @param valid_points  validation dataset, default is null
     */
    def train(train_points: Seq[LabeledPoint], valid_points: Seq[LabeledPoint] = null,
              class_num: Int = -1,
              optimizer: String = "sgd", max_iter: Int = 100,
              learn_rate: Double = 0.01, reg: Double = 0.01) : LRModel = {

        // Calculate number of class
        val C = if (class_num == -1) {
            (train_points.map(pn => math.round(pn.label).toInt)).max + 1
        }
        else  class_num

        // Binary Classification : 1 / -1
        val (train_data, valid_data) = if (C == 2) {
            (negativeLabelReplace(train_points), negativeLabelReplace(valid_points))
        }
        else (train_points, valid_points)

        // Calculate number of features
        val F = train_data.head.fs.size

        // get corresponding learning algorithm
        val trainer =
            // Any optimizer string other than "sgd" selects batch gradient descent.
            if (optimizer == "sgd") new LRSGDTrainer(C, F, max_iter, learn_rate, reg)
            else new LRGDTrainer(C, F, max_iter, learn_rate, reg)

        // print basic info for training model
        val n_valid = if (valid_data == null) 0 else valid_data.size
        val msg = Msg("n(train)" -> train_data.size, "n(validate)" -> n_valid, "n(class)" -> C, "n(feature)" -> F,
            "optimizer" -> optimizer,
            "max_iter" -> max_iter, "learn_rate" -> learn_rate, "reg" -> reg)
        logInfo(msg.toString())

        // training
        trainer.train(train_data, valid_data)
    }

    /**
     * Replace label = -1 to be 0
     */
    private def negativeLabelReplace(points: Seq[LabeledPoint]) : Seq[LabeledPoint] = {
        // A null validation set stays null so that validation remains optional further on.
        if (points == null) {
            null
        } else {
            for (pn <- points) yield {
                // Labels are rounded before comparing, so -0.9 also becomes class 0; all other
                // points pass through unchanged and keep their features.
                if (math.round(pn.label) == -1) {
                    new LabeledPoint(0, pn.fs)
                } else {
                    pn
                }
            }
        }
    }
}
