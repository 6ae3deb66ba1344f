/*
 * Parses a required --predict_pt option with scopt, reads that file's tab-separated lines as
 * (label, prediction) pairs, and logs accuracy, precision, recall and F1 from Classification. run
 * is reached only after parsing succeeds.
 */
package bda.local.runnable.evaluate

import bda.common.Logging
import bda.common.util.io.readLines
import bda.common.util.Msg
import bda.local.evaluate.Classification
import scopt.OptionParser

/**
 * Evaluate binary classification predictions
 */
object BinaryClassificationRunner extends Logging {

  // the case class of parameters used to run the evaluation.
  case class Params(predict_pt: String = "")

  def main(args: Array[String]) {
    val default_params = Params()

    val parser = new OptionParser[Params]("RunLocalEvaluateBinaryClassificationFit") {
      head("RunLocalEvaluateBinaryClassificationFit: an example app for evaluation on your classification.")
      opt[String]("predict_pt")
        .required()
        .text("directory of the prediction result")
        .action { (x, c) => c.copy(predict_pt = x) }
      note(
        """
          |For example, the following command runs this app on your predictions:
          |
          | java -jar out/artifacts/*/*.jar \
          |   --predict_pt ...
        """.stripMargin)
    }

    // parse yields None when --predict_pt is absent or arguments are invalid, so the process exits
    // with status 1; otherwise run gets the parsed Params.
    parser.parse(args, default_params)
      .map { run }
      .getOrElse { System.exit(1) }
  }

  /**
   * do the evaluation on your classification.
   * @param params [[bda.local.runnable.evaluate.BinaryClassificationRunner.Params]]
   */
  def run(params: Params): Unit = {

    // evaluation the predictions
    val lps = readLines(params.predict_pt)
      .map{ln =>
        // Field 0 is the prediction and field 1 the label, swapped into (label, pred) order;
        // "1\t0" gives (0.0, 1.0). Fewer than two fields or non-numeric text throws.
        val sub_lines = ln.trim.split("\t")
        val pred = sub_lines(0).toDouble
        val label = sub_lines(1).toDouble
        (label, pred)
      }.toSeq

    val acc = Classification.accuracy(lps)
    val pre = Classification.precision(lps)
    val rec = Classification.recall(lps)
    val vf1 = Classification.f1(lps)

    val msg = Msg(
      "accuracy" -> acc,
      "precision" -> pre,
      "recall" -> rec,
      "f1" -> vf1
    )

    logInfo(msg.toString)
  }
}
