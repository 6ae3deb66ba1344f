/*
 * Shared driver for LDA training. It wraps each document with random topic assignments and builds
 * the topic-word counts nwz (K×W) and per-topic counts nz from them. It then calls the subclass
 * update max_iter times, timing each pass. Finally it smooths and row-normalises nwz into the
 * model, so createModel sees only what update left in nwz.
 */
package bda.local.model.LDA

import bda.common.Logging
import bda.common.obj.Doc
import bda.common.linalg._
import bda.common.util.Timer

private[LDA] abstract class LDATrainer(val K: Int,
                                       val W: Int,
                                       val alpha: Double,
                                       val beta: Double,
                                       val max_iter: Int)
  extends Logging {
  protected var nz: DenseVector[Int] = null
  protected var nwz: DenseMatrix[Int] = null

  protected def init(docs: Seq[LDADoc]): Unit = {
    // These counts depend on LDADoc having already given each word its random initial topic.
    nwz = DenseMatrix.zeros[Int](K, W)
    nz = DenseVector.zeros[Int](K)
    for (doc <- docs)
      for (i <- 0 until doc.size) {
        val w = doc.words(i)
        val z = doc.zs(i)
        nwz(z, w) += 1
        nz(z) += 1
      }
  }

  def train(ds: Seq[Doc]): LDAModel = {
    val docs = ds.map(LDADoc(_, K))
    init(docs)
    val times = Array.fill[Double](max_iter)(0.0)

    for (iter <- 1 to max_iter) {
      val timer = new Timer
      update(docs)
      val cost_t = timer.cost()
      times(iter - 1) = cost_t
      logInfo(s"Iter $iter, time cost $cost_t ms")
    }

    logInfo(s"average iteration time: ${times.sum / times.size}ms")
    createModel()
  }

  /** create a LDA model */
  protected def createModel(): LDAModel = {
    // Adding beta before normalising gives unseen words nonzero probability, so a row of counts
    // [3,0] with beta 0.01 becomes [3.01,0.01]/3.02.
    val pwz = (nwz.toDouble + beta).normalizeRow()
    new LDAModel(alpha, pwz)
  }

  /** update model */
  protected def update(docs: Seq[LDADoc]): Unit
}
