/*
 * Converts a LibSVM file to tab-separated text: main parses three required options into Params,
 * and run reads labeled points and writes one line per point, its label, a tab, then reformatted
 * features.
 */
package bda.local.runnable.formatTransform

import bda.local.reader.LabeledPoints

object LibSVM2RawPoint {

  case class Params(
    libsvm_pt: String = "",
    rpoint_pt: String = "",
    feature_num: Int = 0
  )

  def main(args: Array[String]) {
    import org.apache.log4j.{Level, Logger}
    Logger.getLogger("org").setLevel(Level.WARN)
    Logger.getLogger("akka").setLevel(Level.WARN)

    val default_params = Params()

    import scopt.OptionParser
    val parser = new OptionParser[Params]("LibSVM2RawPoint") {
      head("LibSVM2RawPoint", "1.0")
      opt[String]("libsvm_pt")
        .required()
        .text("Input libsvm file")
        .action((x, c) => c.copy(libsvm_pt = x))
      opt[String]("rpoint_pt")
        .required()
        .text("Output raw point file")
        .action((x, c) => c.copy(rpoint_pt = x))
      opt[Int]("feature_num")
        .required()
        .text("Feature number")
        .action((x, c) => c.copy(feature_num = x))
      help("help").text("prints this usage text")
    }
    // Any parse failure, including a missing option, exits with status 1.
    parser.parse(args, default_params).map{ run }.getOrElse{ System.exit(1) }
  }

  def run(p: Params) {
    import bda.common.util.io._
    val data = LabeledPoints.fromLibSVMFile(p.libsvm_pt, p.feature_num)
    // Inside this closure p is each labeled point, shadowing the Params argument.
    val new_data = data.map{ p =>
      val ss = s"${p.fs}".split(" ")
      // Exactly two space-separated parts are required, else a MatchError; the second part's
      // commas become spaces.
      val Array(_, kv) = ss
      s"${p.label}\t${kv.replace(',', ' ')}"
    }
    writeLines(p.rpoint_pt, new_data)
  }
}
