package bda.local.preprocess

import bda.common.obj.RawPoint
import bda.common.linalg.immutable.SparseVector
/** Index wfs to SparseVector
 * */
object FeatureIndex {
  /** Fit a dict on the docs and transform them by it
   * @param rds: Seq[RawPoint]
   * @return RawPointIndex: (Seq[SparseVector[Double]], dict: Map[String, Int])
   * */
  def apply(rds: Seq[RawPoint]): (Seq[SparseVector[Double]], Map[String, Int]) = {
    // Ids run from 0 to the number of distinct feature names minus one, in the order names are
    // first met.
    val dict = fit(rds)
    val indexed_rds = apply(rds, dict)
    (indexed_rds, dict)
  }

  /** Transform docs to wids by given dict
   * @param rds: Seq[RawPoint]
   * @param dict: Map[String, Int]
   * @return RawPointIndex: Seq[SparseVector[Double]]
   * */
  def apply(rds: Seq[RawPoint], dict: Map[String, Int]): Seq[SparseVector[Double]] = {
    def fun(fs: Map[String, Double], dict: Map[String, Int]) = {
      // Names missing from dict are dropped silently, so features unseen at fit time vanish.
      val kvs = fs.filter(kv => dict.contains(kv._1))
        .map(kv => (dict(kv._1), kv._2))
      // Every vector has length dict.size, even if the doc kept no feature.
      SparseVector(dict.size)(kvs)
    }

    rds.map(wf => fun(wf.fs, dict))
  }

  /** Fit the dict
   * @param rds: Seq[RawPoint]
   * @return dict: Map[String, Int]
   * */
  def fit(rds: Seq[RawPoint]) = rds.flatMap(_.fs.keys).distinct.zipWithIndex.toMap
}
