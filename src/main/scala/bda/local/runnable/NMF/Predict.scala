/*
 * Loads a saved NMF model, predicts a value for each "i j" index pair read from a test file, and
 * writes "i j value" lines to an output file. main parses three required path options and exits
 * with status 1 if parsing fails; run then loads, reads, predicts and writes.
 */
package bda.local.runnable.NMF

import bda.common.Logging
import bda.common.util.io.{readLines, writeLines}
import bda.local.model.matrixFactorization.NMFModel

object Predict extends Logging {
  case class Params(model_pt: String = "", test_pt: String = "", predict_pt: String = "")

  def main(args: Array[String]) {
    val defaultParams = Params()

    val parser = new scopt.OptionParser[Params]("NMFPredict") {
      head("NMFPredict", "1.0")
      opt[String]("model_pt").required() action { (x, c) => c.copy(model_pt = x) } text {
        "The path of model file"
      }
      opt[String]("test_pt").required() action { (x, c) => c.copy(test_pt = x) } text {
        "The path of test file that contains unlabeled data"
      }
      opt[String]("predict_pt").required() action { (x, c) => c.copy(predict_pt = x) } text {
        "The path of predict result."
      }
      help("help") text {
        "prints this usage text"
      }
    }

    parser.parse(args, defaultParams).map { params =>
      run(params)
    }.getOrElse {
      sys.exit(1)
    }
  }

  /** Parses a line holding two whitespace-separated indices "i j". */
  def parseIJ(s: String): (Int, Int) = {
    val ss = s.split("\\s+")
    ss match {
      // Only lines that split into exactly two tokens match, so a line with leading whitespace
      // gets an empty first token and falls to the error case.
      case Array(i, j) => (i.toInt, j.toInt)
      case _ => throw new IllegalArgumentException(s"Bad format input: $ss")
    }
  }

  def run(p: Params) {
    val model = NMFModel.load(p.model_pt)
    val rds = readLines(p.test_pt).map(parseIJ)
    // Input order is kept, so output line n answers test line n.
    val predictions = rds.map { case (i, j) => (i, j, model.predict(i, j))}
    writeLines(p.predict_pt, predictions.map { case (i, j, v) => s"$i $j $v"})
  }
}
