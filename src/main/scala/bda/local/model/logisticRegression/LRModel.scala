/*
 * Multiclass logistic regression model holding one bias per class and a class-by-feature weight
 * matrix; scores are bs + W·fs, predict takes the highest-scoring class and evalClassProbability
 * turns the scores into probabilities by exponentiating and normalizing them. The model is saved
 * and loaded as a single serialized object through io.
 */
package bda.local.model.logisticRegression

import bda.common.Logging
import bda.common.linalg.{DenseMatrix, DenseVector}
import bda.common.obj.LabeledPoint
import bda.common.util.io

object LRModel extends Logging {
    /**
     * Despite the name, every bias and weight starts at zero, so all classes score equally until
     * trained.
     */
    def rand(class_num: Int, feature_num: Int): LRModel =
        new LRModel(DenseVector.zeros[Double](class_num), DenseMatrix.zeros[Double](class_num, feature_num))

    def load(model_pt: String): LRModel = {
        logInfo(s"load model from:$model_pt")
        io.readObject[LRModel](model_pt)
    }
}

class LRModel(val bs: DenseVector[Double], val W: DenseMatrix[Double]) extends Logging {
    val class_num = bs.size
    val feature_num = W.colNum

    protected def evalY(p: LabeledPoint): DenseVector[Double] = bs + W.dot(p.fs)

    /** Evaluate the probability of each class on given x */
    def evalClassProbability(p: LabeledPoint): DenseVector[Double] = evalY(p).expNormalize()

    /** Predict class label for given x **/
    def predict(p: LabeledPoint): Int = evalY(p).argmax()

    def save(model_pt: String): Unit = {
        logInfo(s"save model into: $model_pt")
        io.writeObject(model_pt, this)
    }

}
