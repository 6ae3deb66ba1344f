/*
 * Trains an LDA topic model. It first fills in defaults for alpha and the vocabulary size and logs
 * the settings. It then passes the corpus to an EM or a Gibbs trainer, chosen by name, which
 * builds the model and returns it.
 */
package bda.local.model.LDA

import bda.common.Logging
import bda.common.obj.Doc
import bda.common.util.Msg

/**
 * Implementation of Latent Dirichlet Allocation.
 */
object LDA extends Logging {
  /**
   * Train LDA
   * @param docs the corpus
   * @param topic_num number of topics
   * @param alpha (0,1), default 50/topic_num
   * @param beta  (0,1)
   * */
  def train(docs: Seq[Doc],
            topic_num: Int = 10,
            word_num: Int = -1,
            alpha: Double = -1,
            beta: Double = 0.01,
            max_iter: Int = 20,
            optimizer: String = "Gibbs"
             ): LDAModel = {
    assert(topic_num > 0, "topic_num should > 0.")

    // A non-positive alpha means the default of 50/topic_num, so 10 topics give 5.0.
    val a = if (alpha > 0) alpha else 50.0 / topic_num
    // With no positive word_num, the vocabulary size is the largest word id plus one, so a largest
    // id of 499 gives 500.
    val W = if (word_num > 0) word_num else docs.map(_.words.max).max + 1

    val msg = Msg("n(doc)" -> docs.size,
      "topic_num" -> topic_num,
      "word_num" -> W,
      "alpha" -> a,
      "beta" -> beta,
      "max_iter" -> max_iter,
      "optimizer" -> optimizer)
    logInfo(msg.toString)

    // Any optimizer name other than "EM" or "Gibbs" raises a MatchError.
    val trainer = optimizer match {
      case "EM" => new LDAEMTrainer(topic_num, W, a, beta, max_iter)
      case "Gibbs" => new LDAGibbsTrainer(topic_num, W, a, beta, max_iter)
    }

    trainer.train(docs)
  }
}
