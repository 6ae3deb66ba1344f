package bda.common.obj

import bda.common.linalg.immutable.SparseVector

class LabeledPoint(val label: Double, fs: SparseVector[Double]) extends Point(fs) {
  override def toString: String = s"$label\t$fs"
}

/** a rating or label with the user, item and global features of SVDFeature */
class SVDFeaturePoint(val label: Double,
                      val u_fs: SparseVector[Double],
                      val i_fs: SparseVector[Double],
                      val g_fs: SparseVector[Double]) extends Serializable
