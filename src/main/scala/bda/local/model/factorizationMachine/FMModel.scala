package bda.local.model.factorizationMachine

import bda.common.Logging
import bda.common.linalg._
import bda.common.linalg.mutable.SparseVector
import bda.common.util.io._

/**
  * Persistent Factorization Machine model
  *
  * @param factor_matrix factor matrix, one row per factor and one column per feature
  * @param min           the minimum value of regression
  * @param max           the maximum value of regression
  */
class FMModel(val is_regression: Boolean, val factor_matrix: DenseMatrix[Double], val weight_vector: Option[DenseVector[Double]],
              val bias: Double, val min: Double, val max: Double) extends Logging {
  val num_features = factor_matrix.colNum
  private val num_factors = factor_matrix.rowNum
  private var mean_factor = DenseVector.zeros[Double](num_factors)
  // The average factor column stands in for feature indices at or beyond num_features. With zero
  // features the division below yields NaN.
  for (i <- 0 until num_features)
    mean_factor += factor_matrix.col(i)
  mean_factor /= num_features.toDouble
  /**
   * Average weight, used for feature indices outside weight_vector.
   */
  private val mean_weight = if (weight_vector.isDefined) weight_vector.get.sum / num_features else 0

  def predict(test: SparseVector[Double]): Double = {
    var prediction = bias

    // 1-way interactions
    if (weight_vector.isDefined)
      test.foreachActive((i, v) => {
        if (i < num_features)
          prediction += weight_vector.get(i) * v
        else
          prediction += mean_weight * v
      })

    // 2-way interactions
    for (f <- 0 until num_factors) {
      var sum = .0
      var sum_sqr = .0
      test.foreachActive((i, v) => {
        val d = {
          if (i < num_features)
            factor_matrix(f, i) * v
          else
            mean_factor(f) * v
        }
        sum += d; sum_sqr += d * d
      })
      // (sum² − sum_sqr)/2 adds d_i·d_j over each pair i<j of active features once, with no
      // squares. For d = 1, 2: (9 − 5)/2 = 2 = 1·2.
      prediction += (sum * sum - sum_sqr) / 2
    }

    if (is_regression)
      // Regression output is clamped to [min, max].
      math.min(math.max(min, prediction), max)
    else {
      // A score of exactly 0 maps to −1.
      if (prediction > 0) {
        1
      } else {
        -1
      }
    }
  }

  /**
    * Predict a batch of vectors
    *
    * The format of batch_test
    * Seq[label_of_vector, vector]
    *
    * The format of the return
    * Seq[label_of_vector, prediction]
    */
  def predict(test: Seq[(Double, SparseVector[Double])]): Seq[(Double, Double)] = {
    test.map(t => (t._1, predict(t._2)))
  }

  def save(model_pt: String): Unit = {
    logInfo(s"Save model: ${model_pt}")
    writeObject(model_pt, this)
  }
}

object FMModel extends Logging {
  /**
    * Load a persistent model from a given path
    */
  def load(model_pt: String): FMModel = {
    logInfo(s"load model from: ${model_pt}")
    readObject[FMModel](model_pt)
  }
}
