package bda.local.model.LDA

import bda.common.linalg.{DenseMatrix, DenseVector}
import bda.common.obj.Doc
import bda.common.util.io

/**
 * LDA model: the word distribution of each topic, pwz(z, w) = P(w|z), and the Dirichlet prior
 * alpha of P(z|d).
 */
class LDAModel(val alpha: Double, pwz: DenseMatrix[Double]) extends TopicModel(pwz) {

  /** the words of doc that the vocabulary holds */
  private def knownWords(doc: Doc): Array[Int] = doc.words.filter(_ < W)

  /** P(z|d), inferred by EM fold-in steps with P(w|z) fixed */
  override def predict(doc: Doc): DenseVector[Double] = {
    var pz_d = DenseVector.ones[Double](K) / K
    for (_ <- 1 to LDAModel.fold_in_iter) {
      val nz = DenseVector.zeros[Double](K) + alpha
      for (w <- knownWords(doc)) {
        val pz_dw = pz_d * pwz.col(w)
        nz += pz_dw / pz_dw.sum
      }
      pz_d = nz / nz.sum
    }
    pz_d
  }

  /** the sum over the doc's words of log(sum over z of P(z|d)P(w|z)) */
  override def logLikelihood(doc: Doc): Double = {
    val pz_d = predict(doc)
    knownWords(doc).map(w => math.log(pz_d.dot(pwz.col(w)))).sum
  }

  override def save(model_pt: String): Unit = io.writeObject(model_pt, this)
}

object LDAModel {
  /** number of EM steps that predict takes */
  val fold_in_iter = 20

  def load(model_pt: String): LDAModel = io.readObject[LDAModel](model_pt)
}
