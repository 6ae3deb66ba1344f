/*
 * Converts a LibSVM file into text lines holding each point's label, a tab, then its feature
 * entries separated by spaces, using Spark. main parses the command-line options into Params and
 * hands them to run, which loads, reshapes and saves the points.
 */
package bda.spark.runnable.formatTransform

import bda.spark.preprocess.Points
import org.apache.log4j.{Level, Logger}
import org.apache.spark.{SparkConf, SparkContext}
import scopt.OptionParser

object LibSVM2RawPoint {

  case class Params(
     libsvm_pt: String = "",
     rpoint_pt: String = "",
     feature_num: Int = 0
   )

  def main(args:Array[String]): Unit = {
    // Quiets Spark's and Akka's logging to warnings so console output stays short.
    Logger.getLogger("org").setLevel(Level.WARN)
    Logger.getLogger("akka").setLevel(Level.WARN)

    val default_params = Params()

    val parser = new OptionParser[Params]("LibSVM2RawPoint"){
      head("LibSVM2RawPoint","1.0")
      opt[String]("libsvm_pt")
        .required()
        .text(s"Input libsvm file")
        .action{(x,c) => c.copy(libsvm_pt = x)}
      opt[String]("rpoint_pt")
        .required()
        .text("Output raw point file")
        .action{(x,c) => c.copy(rpoint_pt = x)}
      opt[Int]("feature_num")
        .required()
        .text(s"Feature number")
        .action{(x,c) => c.copy(feature_num=x)}
      help("help")
        .text("prints this usage text")
    }

    // If a required option is missing or a value will not parse, parse yields None and the process
    // exits with status 1.
    parser.parse(args, default_params).map{param =>
      run(param)
    }.getOrElse{
      System.exit(1)
    }
  }

  def run(p: Params): Unit = {
    val conf = new SparkConf().setAppName("LibSVM2RawPoint")
    val sc = new SparkContext(conf)

    val data = Points.fromLibSVMFile(sc, p.libsvm_pt, p.feature_num)
    // The features' text form is "<feature count> <comma-separated entries>"; keep the entries only
    val new_data = data map { lp =>
      val ss = s"${lp.fs}".split(" ")
      ss match {
        // The feature count fn is dropped, and commas in kv become spaces, so "a,b" is written as
        // "a b".
        case Array(fn, kv) => s"${lp.label}\t${kv.replace(',',' ')}"
      }
    }
    // finally stops the SparkContext even when saving throws.
    try new_data.saveAsTextFile(p.rpoint_pt) finally sc.stop()
  }
}
