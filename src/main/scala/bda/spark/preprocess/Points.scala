package bda.spark.preprocess

import bda.common.obj.LabeledPoint
import bda.local.reader.LabeledPoints
import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD

object Points {
  /** an RDD of LabeledPoint read from a data file of libsvm format */
  def fromLibSVMFile(sc: SparkContext, pt: String, n_feature: Int): RDD[LabeledPoint] =
    sc.textFile(pt).map(LabeledPoints.parseLibSVM(_, n_feature))
}
