/*
 * Scores binary predictions given as (true, predicted) pairs, comparing doubles within 1e-7 and
 * treating 1.0 as the positive class; f1 combines precision and recall.
 */
package bda.local.evaluate

object Classification {
  private def equal(t: Double, y: Double) = {
    math.abs(t - y) < 1e-7
  }
  def accuracy(tys: Seq[(Double, Double)]): Double = {
    tys.count { case (t, y) => equal(t, y) } / tys.size.toDouble
  }

  def precision(tys: Seq[(Double, Double)]): Double = {
    val n_tp = tys.count { case (t, y) => equal(t, 1.0) && equal(y, 1.0) }
    val n_p = tys.count { case (t, y) => equal(y, 1.0) }
    // With no predicted positives this divides 0 by 0.0 and yields NaN.
    n_tp / n_p.toDouble
  }

  def recall(tys: Seq[(Double, Double)]): Double = {
    val n_tp = tys.count { case (t, y) => equal(t, 1.0) && equal(y, 1.0) }
    val n_l = tys.count { case (t, y) => equal(t, 1.0) }
    n_tp / n_l.toDouble
  }

  def f1(tys: Seq[(Double, Double)]): Double = {
    val p = precision(tys)
    val r = recall(tys)
    2 * p * r / (p + r)
  }
}
