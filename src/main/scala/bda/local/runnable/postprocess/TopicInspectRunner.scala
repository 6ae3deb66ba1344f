/*
 * Command-line tool that loads a saved LDA model and a word-index dictionary, then prints the top
 * words of each topic. main parses the arguments into Params with scopt and passes them to run.
 * run reads the model, builds an index-to-word map and gives model.pwz with that map to
 * TopicInspect, printing each translated result on its own line.
 */
package bda.local.runnable.postprocess

import bda.common.util.io
import bda.local.model.LDA.LDAModel
import bda.local.postprocess.TopicInspect

object TopicInspectRunner {

  case class Params(model_pt: String = "", dict_pt: String = "", topN: Int = 20)

  def main(args: Array[String]): Unit = {
    val default_params = Params()

    val parser = new scopt.OptionParser[Params]("LocalTopicInspect") {
      head("TopicInspect: Display the top words of topics learned by LDA.")

      opt[String]("model_pt").required() text "Existing model path" action { (x, c) => c.copy(model_pt = x) }
      opt[String]("dict_pt").required() text "Word-Index dictionary file path" action { (x, c) => c.copy(dict_pt = x) }
      opt[Int]("topN") text s"Number of topical words to display, default is ${default_params.topN}" action { (x, c) => c.copy(topN = x) }

      note(
        """
          |For example, the following command runs this app on your predictions:
          |
          | java -jar local.jar \
          |   --predict_pt ...
          |   --model_pt ...
          |   --topN 20
        """.stripMargin)
    }

    // parse returns None when a required option is missing or a value fails to parse, so the
    // process exits with status 1 without running.
    parser.parse(args, default_params).map {
      params =>
        run(params)
    }.getOrElse {
      System.exit(1)
    }
  }

  def run(p: Params) = {
    val model = io.readObject[LDAModel](p.model_pt)
    // the dictionary file holds (word, index) pairs; invert it to index -> word
    val id2w: Map[Int, String] = io.readMap(p.dict_pt).map { case (w, id) => (id.toInt, w) }
    new TopicInspect(model.pwz).setDict(id2w).translateAll(p.topN).foreach(println)
  }
}
