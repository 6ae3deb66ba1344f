/*
 * Picks an SVDFeature trainer by optimizer name, sizes it from the first training point's feature
 * counts, and returns the model it trains.
 */
package bda.local.model.SVDFeature

import bda.common.obj.SVDFeaturePoint

object SVDFeature {
  def train(train_pns: Seq[SVDFeaturePoint], valid_pns: Seq[SVDFeaturePoint],
            is_reg: Boolean, K: Int = 10, optimizer: String = "sgd",
            learn_rate: Double = 0.01, reg: Double = 0.1, max_iter: Int = 100
           ): SVDFeatureModel = {
    assert(train_pns.nonEmpty, "train_pns is empty!")
    val U = train_pns.head.u_fs.size
    val I = train_pns.head.i_fs.size
    val G = train_pns.head.g_fs.size
    // Any name other than "sgd" or "gd" throws before training starts.
    val trainer = optimizer match {
      case "sgd" => new SVDFeatureSGDTrainer(is_reg, U, I, G, K, max_iter, learn_rate, reg)
      case "gd" => new SVDFeatureGDTrainer(is_reg, U, I, G, K, max_iter, learn_rate, reg)
      case _ => throw new IllegalArgumentException(s"Unknown optimizer $optimizer")
    }
    trainer.train(train_pns, valid_pns)
  }
}
