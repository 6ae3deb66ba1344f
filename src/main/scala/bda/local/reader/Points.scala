package bda.local.reader

import bda.common.linalg.immutable.SparseVector
import bda.common.obj.{LabeledPoint, SVDFeaturePoint}
import bda.common.util.io

object LabeledPoints {
  /**
   * return an Iterator of LabeledPoint read from a data file of libsvm format
   */
  def fromLibSVMFile( pt:String,
                      n_feature:Int
                      ):Iterator[LabeledPoint] = {
    io.readLines(pt)
      .map(parseLibSVM(_, n_feature))
  }

  /** parse a line of libsvm format */
  def parseLibSVM(ln: String, n_feature: Int): LabeledPoint = {
        // Fields must be separated by single spaces; the first is the label.
        val items = ln.split(" ")
        val label=items(0).toDouble
        val fs = {
          // libsvm feature ids are 1-based
          val fvs=items.tail.map{fv=>
            val Array(fid,v) = fv.split(":")
            (fid.toInt-1,v.toDouble)
          }
          SparseVector(n_feature,fvs)
        }
        new LabeledPoint(label,fs)
  }
}

object SVDFeaturePoints {
  /**
   * an shortcut dedicated for those data file in a rating file format (uid,iid,rate,extra)
   * @param n_user (must larger than the maximum user id)
   * @param n_item (must larger than the maximum item id)
   */
  def fromRatesFile(pt:String, n_user:Int, n_item:Int) = {
    io.readLines(pt)
      .map{ ln=>
        // Each line must split into exactly four fields on whitespace or commas, or the match
        // throws.
        val Array(u,i,v,e) = ln.split("\\s+|,")
        // Ids are used as given, without the 1-based shift applied to libsvm files.
        val ufs = SparseVector(n_user, Seq(u.toInt->1.0))
        val ifs = SparseVector(n_item, Seq(i.toInt->1.0))
        val gfs:SparseVector[Double] = SparseVector.empty(0)
        new SVDFeaturePoint(v.toDouble, ufs,ifs,gfs)
      }
  }
}
