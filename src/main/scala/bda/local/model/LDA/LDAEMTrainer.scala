/*
 * Each iteration runs an E step and then an M step over the topic-word counts nwz inherited from
 * LDATrainer. The E step draws a topic for every word occurrence and rebuilds each document's
 * topic counts. The M step recounts nwz from those draws.
 */
package bda.local.model.LDA

import bda.common.util.Sampler
import bda.common.linalg._

/** training LDA using EM algorithm */
private[LDA] class LDAEMTrainer(override val K: Int,
                override val W: Int,
                override val alpha: Double,
                override val beta: Double,
                override val max_iter: Int)
  extends LDATrainer(K, W, alpha, beta, max_iter) {

  override protected def update(docs: Seq[LDADoc]): Unit = {
    EStep(docs)
    MStep(docs)
  }

  private def EStep(docs: Seq[LDADoc]): Unit = {
    // Row z is topic z's smoothed word distribution, computed once per E step from the previous M
    // step's counts.
    val pwz = (nwz.toDouble + beta).normalizeRow()
    for (doc <- docs) {
      val pz_d = doc.nz_d.toDouble + alpha
      for (j <- 0 until doc.size) {
        val w = doc.words(j)
        val pz_dw = pz_d * pwz.col(w)
        doc.zs(j) = Sampler.multinomial(pz_dw)
      }
      // The counts are rebuilt only after the whole document is drawn, so every draw uses the
      // previous counts.
      val t = DenseVector.count(K, doc.zs)
      doc.nz_d.copy(t)
    }
  }

  private def MStep(docs: Seq[LDADoc]): Unit = {
    nwz.clear()
    for (doc <- docs) {
      for (j <- 0 until doc.size) {
        val w = doc.words(j)
        val z = doc.zs(j)
        nwz(z, w) += 1
      }
    }
  }

}
