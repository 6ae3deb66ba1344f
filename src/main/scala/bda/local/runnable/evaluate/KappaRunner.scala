/*
 * Parses a required prediction path, reads each line as tab-separated integers, transposes the
 * rows into one vector per column, passes them to Kappa and logs the value; run is only reached
 * after parsing succeeds, otherwise the process exits with status 1.
 */
package bda.local.runnable.evaluate

/**
  * Run kappa
  *
  * This app
  *   - reads a prediction with tab-separated integer rates on each line
  *   - computes kappa over the columns of rates
  *   - logs result
  */

import bda.local.evaluate.Kappa
import scopt.OptionParser

import bda.common.Logging
import bda.common.util.{io, Msg}

object KappaRunner extends Logging {
  case class Params(predict_pt: String = "")

  def main(args: Array[String]) {
    val default_params = Params()

    val parser = new OptionParser[Params]("RunLocalEvaluateKappaFit") {
      head("RunLocalEvaluateKappaFit: an example app for kappa on your predictions.")
      // The positional copy sets predict_pt, the only field of Params.
      opt[String]("predict_pt").required() text(s"directory of the prediction result") action { (x, c) => c.copy(x) }
      note(
        """
          |For example, the following command runs this app on your predictions:
          |
          | java -jar out/artifacts/*/*.jar \
          |   --predict_pt ...
        """.stripMargin)
    }

    parser.parse(args, default_params).map { params =>
      run(params)
    }.getOrElse {
      System.exit(1)
    }
  }

  def run(params: Params) {
    val rates_T =
      io.readLines(params.predict_pt).map { ln =>
        // A field that is not an integer throws NumberFormatException.
        ln.trim.split("\t").map(_.toInt)
      }
        .toSeq

    // U comes from the first row, so an empty file fails here, and a later row shorter than U
    // throws on indexing.
    val U = rates_T.head.size
    val N = rates_T.size
    // transpose: one vector of rates per column
    val rates_builder = scala.collection.mutable.ArrayBuilder.make[Vector[Int]]
    for (u <- 0 until U) {
      val rate_builder = Vector.newBuilder[Int]
      for (n <- 0 until N) {
        // For rows (1,2) and (3,4) this yields columns (1,3) and (2,4).
        rate_builder += rates_T(n)(u)
      }
      rates_builder += rate_builder.result()
    }
    val rates = rates_builder.result()

    val kappa = Kappa(rates)

    val msg = Msg(
      "kappa" -> kappa
    )
    logInfo(msg.toString)
  }
}
