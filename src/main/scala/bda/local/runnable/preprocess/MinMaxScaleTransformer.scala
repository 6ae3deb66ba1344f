/*
 * Command-line entry point that scales raw points by per-feature bounds. main parses four required
 * path options with scopt and calls run only when parsing succeeds. run reads the points and the
 * minimum and maximum maps from those paths, applies MinMaxScale, and writes each scaled point's
 * string form as one output line.
 */
package bda.local.runnable.preprocess

import bda.common.obj.RawPoint
import bda.common.util.io._
import bda.local.preprocess.MinMaxScale

// $COVERAGE-OFF$
object MinMaxScaleTransformer {

  /**
   * Every field defaults to an empty string, but all four options are required, so a successful
   * parse replaces each default.
   */
  case class Params(
     input_data_pt: String = "",
     input_mins_pt: String = "",
     input_maxs_pt: String = "",
     output_data_pt: String = ""
   )

  def main(args: Array[String]): Unit = {
    val default_params = Params()
    val parser = new scopt.OptionParser[Params]("RunLocalPreprocessMinMaxScaleTransform") {
      head("RunLocalPreprocessMinMaxScaleTransform: an example app of preprocessing for MinMaxScale.")
      opt[String]("input_data_pt")
        .required()
        .text(s"directory of the input data")
        .action((x, c) => c.copy(input_data_pt = x))
      opt[String]("output_data_pt")
        .required()
        .text(s"directory of the output data")
        .action((x, c) => c.copy(output_data_pt = x))
      opt[String]("input_mins_pt")
        .required()
        .text(s"directory of the minimum values of each feature for input")
        .action((x, c) => c.copy(input_mins_pt = x))
      opt[String]("input_maxs_pt")
        .required()
        .text(s"directory of the maxmum values of each feature for input")
        .action((x, c) => c.copy(input_maxs_pt = x))
      note(
        """
          |For example, the following command runs this app to preprocess for MinMaxScale:
          |
          | java -jar out/artifacts/*/*.jar \
          |   --input_data_pt ... \
          |   --input_mins_pt ... \
          |   --input_maxs_pt ... \
          |   --output_data_pt ...
        """.stripMargin)
    }
    parser.parse(args, default_params).map { params =>
      run(params)
    } getOrElse {
      // A failed parse leaves nothing to run, so the process exits with status 1 before reading
      // any file.
      System.exit(1)
    }
  }

  def run(params: Params): Unit = {

    val input_data = readLines(params.input_data_pt).map(ln => RawPoint.parse(ln)).toSeq
    val mins = readMap(params.input_mins_pt).map(m => (m._1, m._2.toDouble))
    val maxs = readMap(params.input_maxs_pt).map(m => (m._1, m._2.toDouble))

    val output_data = MinMaxScale(input_data, mins, maxs)

    writeLines(params.output_data_pt, output_data.map(m => m.toString))
  }
}
// $COVERAGE-ON$
