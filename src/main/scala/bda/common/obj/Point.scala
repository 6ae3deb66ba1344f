/*
 * Holds sparse feature vectors, either alone or tagged with a label and two string fields;
 * QueryPoint.parse builds a QueryPoint from a tab-separated line of optional label, two strings
 * and a vector.
 */
package bda.common.obj

import bda.common.linalg.immutable.SparseVector

class Point(
  val fs: SparseVector[Double]
) extends Serializable {
}

class QueryPoint(
  val label: Int,
  val q: String,
  val d: String,
  val fs: SparseVector[Double]
) {
  def this(
    q: String,
    d: String,
    fs: SparseVector[Double]) = this(Int.MinValue, q, d, fs)
  override def toString() = s"$label\t$q\t$d\t$fs"
}

object QueryPoint {
  def parse(s: String): QueryPoint = {
    val ss = s.split("\t")
    ss match {
      case Array(label, qid, did, sv) =>
        new QueryPoint(label.toInt, qid, did, SparseVector.parse(sv))
      // Three fields carry no label, so the auxiliary constructor sets the label to Int.MinValue.
      case Array(qid, did, sv) =>
        new QueryPoint(qid, did, SparseVector.parse(sv))
      case other => throw new RuntimeException(s"cannot parse QueryPoint from ${other.mkString("\t")}")
    }
  }
}
