package bda.local.runnable.LDA

import bda.common.obj.Doc
import bda.common.util.io
import bda.local.model.LDA.LDAModel
import scopt.OptionParser

/**
 * predict the topic distributions of documents
 */
object Predict {
  case class Params(
    doc_pt: String = "", // document file. each line is a document, having the format of "wid wid ..."
    model_pt: String = "", // path to the model (word distribution of the topics)
    pz_d_pt: String = "" // path to write the topic distributions of the documents
  )

  def main(args: Array[String]): Unit = {
    // All three options are required, so these empty-string defaults never reach run.
    val default_params = Params()

    val parser = new OptionParser[Params]("Local LDA Predict") {
      head("Predict", "1.0")
      opt[String]("doc_pt").required().action((x, c) => c.copy(doc_pt = x))
        .text("The path of document file." +
              " Each line is a document, represented by word index sequences, e.g., \"wid wid ...\"")
      opt[String]("model_pt").required().action((x, c) => c.copy(model_pt = x))
        .text("The path to write the model (word distribution of the topics).")
      opt[String]("pz_d_pt").required()
        .text("The path to write the P(z|d) of each document.")
        .action((x, c) => c.copy(pz_d_pt = x))
      help("help").text("prints this usage text")
    }

    parser.parse(args, default_params).map { params =>
      run(params)
    } getOrElse {
      // Missing or malformed options end the process with exit status 1 instead of running with
      // empty paths.
      System.exit(1)
    }
  }

  def run(p: Params): Unit = {
    val model = LDAModel.load(p.model_pt)
    val docs = io.readLines(p.doc_pt).map{ s => Doc.parse(s)}.toSeq
    val pz_d = docs.map{doc =>
      val pz = model.predict(doc)
      // Each output line is the document id, a tab, then the string form of its predicted topic
      // distribution.
      s"${doc.id}\t${pz}"
    }
    io.writeLines(p.pz_d_pt, pz_d)
  }
}
