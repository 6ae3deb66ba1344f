package bda.local.model.LDA

import bda.common.util.Sampler
import bda.common.linalg._

/** training LDA using GibbsSampling algorithm */
private[LDA]
class LDAGibbsTrainer(override val K: Int,
                      override val W: Int,
                      override val alpha: Double,
                      override val beta: Double,
                      override val max_iter: Int)
  extends LDATrainer(K, W, alpha, beta, max_iter) {

  override protected def update(docs: Seq[LDADoc]): Unit = {
    def sample(i: Int, doc: LDADoc): Unit = {
      val w = doc.words(i)
      val old_z = doc.zs(i)

      // discount the counter related to the word
      nz(old_z) -= 1
      nwz(old_z, w) -= 1
      doc.nz_d(old_z) -= 1

      // sample a new topic
      val pz_dw = ((doc.nz_d.toDouble + alpha) *
        (nwz.col(w).toDouble + beta)) / (nz.toDouble + W * beta)
      // The word's own assignment was removed first, so the weights (n_dz + alpha)(n_wz +
      // beta)/(n_z + W*beta) use only the other words' counts.
      val z = Sampler.multinomial(pz_dw)
      doc.zs(i) = z

      // assign the word to a new topic
      nz(z) += 1
      nwz(z, w) += 1
      doc.nz_d(z) += 1
    }
    // Words are resampled in order, and each one sees the counts already changed by earlier words.
    for (doc <- docs;
         i <- 0 until doc.size) {
      sample(i, doc)
    }
  }
}
