package bda.local.preprocess

import bda.common.obj.RawPoint

object MinMaxScale {
  /**
   * Fits the minimum and maximum of each feature over the values present and scales by them.
   * @return (scaled points, mins, maxs)
   */
  def apply(points: Seq[RawPoint]): (Seq[RawPoint], Map[String, Double], Map[String, Double]) = {
    val values = points.flatMap(_.fs).groupBy(_._1).map { case (k, kvs) => (k, kvs.map(_._2)) }
    val mins = values.map { case (k, vs) => (k, vs.min) }
    val maxs = values.map { case (k, vs) => (k, vs.max) }
    (apply(points, mins, maxs), mins, maxs)
  }

  /**
   * Scales each value to (v - min) / (max - min); a feature whose max equals its min gives 0, and
   * a feature absent from mins or maxs stays as it is.
   */
  def apply(points: Seq[RawPoint], mins: Map[String, Double], maxs: Map[String, Double]): Seq[RawPoint] =
    points.map { p =>
      val fs = p.fs.map { case (k, v) =>
        if (!mins.contains(k) || !maxs.contains(k)) (k, v)
        else if (maxs(k) == mins(k)) (k, 0.0)
        else (k, (v - mins(k)) / (maxs(k) - mins(k)))
      }
      new RawPoint(p.id, fs)
    }
}
