/*
 * Factorization model that keeps a K-length factor vector for each row id in W and for each column
 * id in H. A prediction is the dot product of the two vectors, and the model is saved and loaded
 * as one serialized object.
 */
package bda.local.model.matrixFactorization

import bda.common.Logging
import bda.common.linalg.DenseVector
import bda.common.util.io

object NMFModel extends Logging {
    def rand(rs: Seq[Int], cs: Seq[Int], K: Int, std: Double = 0.01) = {
        // Each factor starts as K copies of std, so K=3 gives (0.01, 0.01, 0.01) rather than
        // random values.
        val W: Map[Int, DenseVector[Double]] = rs.map((_, DenseVector.ones[Double](K) * std)).toMap
        val H: Map[Int, DenseVector[Double]] = cs.map((_, DenseVector.ones[Double](K) * std)).toMap
        new NMFModel(W, H)
    }

    def load(model_pt: String): NMFModel = {
        logInfo(s"load model from: $model_pt")
        io.readObject[NMFModel](model_pt)
    }
}

/**
  * Non-negative matrix factorization
  */
class NMFModel(val W: Map[Int, DenseVector[Double]],
               val H: Map[Int, DenseVector[Double]]) extends Logging {

    require(W.size > 0 && H.size > 0)

    val K = H.head._2.size
    private val mean_ws = W.values.reduce(_ + _) / W.size.toDouble
    private val mean_hs = H.values.reduce(_ + _) / H.size.toDouble

    def predict(i: Int, j: Int): Double = {
        // An id missing from W or H falls back to the mean vector of all known ids, so unseen rows
        // or columns still get a score.
        val ws = W.getOrElse(i, mean_ws)
        val hs = H.getOrElse(j, mean_hs)
        ws.dot(hs)
    }

    def save(model_pt: String): Unit = {
        logInfo(s"save model to:$model_pt")
        io.writeObject(model_pt, this)
    }

}
