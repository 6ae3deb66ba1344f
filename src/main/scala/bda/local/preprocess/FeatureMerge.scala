/*
 * Joins point sequences by id, uniting the feature maps of points that share an id into one
 * RawPoint each, in hash-map order.
 */
package bda.local.preprocess

import bda.common.obj.RawPoint

import scala.collection.mutable.{Map => MMap}

object FeatureMerge {
  def apply(rds1: Seq[RawPoint], rdss: Seq[RawPoint]*) = {
    val data = MMap(rds1.map(rd => rd.id -> rd.fs): _*)
    rdss.foreach{ rds =>
      rds.foreach { rd =>
        if(data.contains(rd.id)) {
          // On a repeated feature key, the later sequence's weight replaces the earlier one.
          data.update(rd.id, data(rd.id) ++ rd.fs)
        } else {
          data.update(rd.id, rd.fs)
        }
      }
    }
    data.toSeq.map(kv => new RawPoint(kv._1, kv._2))
  }
}
