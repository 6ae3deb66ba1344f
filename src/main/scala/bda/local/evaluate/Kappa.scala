package bda.local.evaluate

/**
 * Fleiss' kappa: the agreement of two raters or more, beyond chance, on N subjects.
 */
object Kappa {
  /** @param rates one Seq per rater, each holding the rate of every subject */
  def apply(rates: collection.Seq[Seq[Int]]): Double = {
    val n = rates.size
    val N = rates.head.size
    // n_ij: how many raters gave subject i the category j
    val counts = (0 until N).map(i => rates.map(_(i)).groupBy(identity).map { case (c, rs) => (c, rs.size) })
    val P_i = counts.map(c => (c.values.map(x => x * x).sum - n).toDouble / (n * (n - 1)))
    val P_mean = P_i.sum / N
    val p_j = counts.flatten.groupBy(_._1).map { case (_, cs) => cs.map(_._2).sum.toDouble / (N * n) }
    val P_e = p_j.map(p => p * p).sum
    (P_mean - P_e) / (1 - P_e)
  }
}
