/*
 * Reads raw points from an input path, min-max scales them, and writes the scaled points plus two
 * per-feature maps to three output paths. main parses the four path options with scopt and passes
 * the filled Params to run; a failed parse ends the process with exit status 1.
 */
package bda.local.runnable.preprocess

import bda.common.util.io
import bda.common.obj.RawPoint
import bda.local.preprocess.MinMaxScale

object MinMaxScaleRunner {
  // command line parameters
  case class Params(
    input_data_pt: String = "",
    output_data_pt: String = "",
    output_mins_pt: String = "",
    output_maxs_pt: String = ""
  )

  def main(args: Array[String]): Unit = {
    val default_params = Params()

    // Every option is required, so parsing fails unless all four paths are given, and run never
    // sees the empty-string defaults.
    val parser = new scopt.OptionParser[Params]("RunLocalPreprocessMinMaxScale") {
      // the software usage
      head("RunLocalPreprocessMinMaxScale: an example app of preprocessing for MinMaxScale.")

      // options
      opt[String]("input_data_pt").required()
        .text("directory of the input data")
        .action((x, c) => c.copy(input_data_pt = x))
      opt[String]("output_data_pt").required()
        .text("directory of the output data")
        .action((x, c) => c.copy(output_data_pt = x))
      opt[String]("output_mins_pt").required()
        .text("directory of the minimum values of each feature for output")
        .action((x, c) => c.copy(output_mins_pt = x))
      opt[String]("output_maxs_pt").required()
        .text("directory of the maxmum values of each feature for output")
        .action((x, c) => c.copy(output_maxs_pt = x))

      // some notes
      note(
        """
          |For example, the following command runs this app to preprocess for MinMaxScale:
          |
          | java -jar out/artifacts/*/*.jar \
          |   --input_data_pt ... \
          |   --output_data_pt ... \
          |   --output_mins_pt ... \
          |   --output_maxs_pt ...
        """.stripMargin)
    }

    // parse yields None when an option is missing or malformed, which leads to the exit below.
    parser.parse(args, default_params).map { params =>
      run(params)
    }.getOrElse {
      System.exit(1)
    }
  }

  def run(params: Params): Unit = {
    // Each input line becomes one RawPoint, collected into a Seq before scaling.
    val input_data = io.readLines(params.input_data_pt).map(RawPoint.parse).toSeq
    // MinMaxScale returns a triple: the scaled points, written as text lines, and two maps written
    // to the mins and maxs paths.
    val (output_data, mins, maxs) = MinMaxScale(input_data)
    io.writeLines(params.output_data_pt, output_data.map(_.toString))
    io.writeMap(params.output_mins_pt, mins)
    io.writeMap(params.output_maxs_pt, maxs)
  }
}
