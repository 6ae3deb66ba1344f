package bda.local.evaluate

object Regression {
  /** root mean squared error of the (t, y) pairs */
  def RMSE(tys: Seq[(Double, Double)]): Double =
    math.sqrt(tys.map { case (t, y) => (t - y) * (t - y) }.sum / tys.size)
}
