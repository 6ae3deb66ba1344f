package bda.local.model.LDA

import bda.common.obj.Doc
import bda.common.linalg._
import bda.common.util.Sampler

/** A document with LDA topic assignments
  *
  * @param id the document id
  * @param words the word id of each word occurrence
  * @param zs the topic assignment for each word occurrence
  * @param nz_d the number of words in this document assigned to topic z
  * */
private[LDA] class LDADoc(override val id: String,
                          override val words: Array[Int],
                          val zs: Array[Int],
                          val nz_d: DenseVector[Int]) extends Doc(id, words) {}

object LDADoc {
  def apply(doc: Doc, K: Int): LDADoc = {
    val zs = Array.fill[Int](doc.size)(0)
    val nz_d = DenseVector.zeros[Int](K)
    for (i <- 0 until doc.size) {
      // Topics start uniformly at random. nz_d is filled together with zs, so nz_d(k) equals the
      // number of k entries in zs.
      val k = Sampler.uniform(K)
      zs(i) = k
      nz_d(k) += 1
    }
    new LDADoc(doc.id, doc.words, zs, nz_d)
  }
}
