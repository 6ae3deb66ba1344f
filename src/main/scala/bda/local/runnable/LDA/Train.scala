/*
 * Command-line trainer that reads documents one per line, fits an LDA model and optionally writes
 * the model and each document's topic distribution. main turns defaults plus scopt flags into
 * Params and hands them to run, which does all file I/O. Each output is written only when its path
 * is non-empty.
 */
package bda.local.runnable.LDA

import bda.common.obj.Doc
import bda.common.util.io
import bda.local.model.LDA.LDA

object Train {
  /**
   * The defaults act both as the parser's starting values and as the numbers shown in help text;
   * an empty output path means that output is skipped.
   */
  case class Params(
    train_pt: String = "",
    model_pt: String = "",
    pz_d_pt: String = "",
    K: Int = 20,
    W: Int = -1,
    alpha: Double = -1,
    beta: Double = 0.01,
    max_iter: Int = 50,
    optimizer: String = "Gibbs")

  def main(args: Array[String]): Unit = {
    val default_params = Params()
    val parser = new scopt.OptionParser[Params]("Local LDA Train") {
      head("Train", "1.0")
      opt[String]("train_pt").required() text(s"The path of training file. Each line is a document with format " +
        s"""\"did    wid wid ...\"""") action {(x, c) => c.copy(train_pt = x)}
      opt[Int]("K") text(s"The number of topics, default is ${default_params.K}.") action { (x, c) =>
        c.copy(K = x)
      } validate { x =>
        // A K of zero or below fails validation, so parse returns None and run is never reached.
        if (x > 0) success else failure("Option --K must > 0")
      }
      opt[Int]("W") text(s"The size of vocabulary, default is -1, which will be determined from the training documents.") action { (x, c) =>
        c.copy(W = x)
      }
      opt[String]("optimizer") text(s"'EM' means EM algorithm, 'Gibbs' means Gibbs Sampling. Default is ${default_params.optimizer}."
      ) action { (x, c) => c.copy(optimizer = x)}
      opt[Double]("alpha") text(s"Dirichlet prior of P(z|d).") action { (x, c) => c.copy(alpha = x)}
      opt[Double]("beta") text(s"Dirichlet prior of P(w|z).") action { (x, c) => c.copy(beta = x)}
      opt[Int]("max_iter") text(s"The max number of iterations, default is 100") action { (x, c) => c.copy(max_iter = x)}
      opt[String]("model_pt") text(s"The path to write the model (word distribution of the topics).") action { (x, c) =>
        c.copy(model_pt = x)
      }
      opt[String]("pz_d_pt") text(s"The path to write the P(z|d) of each document.") action { (x, c) =>
        c.copy(pz_d_pt = x)
      }
      help("help") text("prints this usage text")
    }
    // parse yields None when an option is invalid or the required train_pt is absent, and the
    // process then exits with status 1.
    parser.parse(args, default_params).map { params =>
      run(params)
    } getOrElse {
      System.exit(1)
    }

  }

  def run(p: Params){
    // The documents are kept as an array rather than streamed because the same docs are reused for
    // prediction after training.
    val docs: Array[Doc] = io.readLines(p.train_pt).map(Doc.parse(_)).toArray
    val model = LDA.train(docs, p.K, p.W, p.alpha, p.beta, p.max_iter, p.optimizer)

    if(!p.model_pt.isEmpty) { // save model (P(w|z))
      model.save(p.model_pt)
    }

    if(!p.pz_d_pt.isEmpty) { // save P(z|d) for each document
      // Each output line is the document id, a tab, then the string form of whatever predict
      // returns.
      val pz_d = docs.map { doc =>
        val pz = model.predict(doc)
        s"${doc.id}\t${pz}"
      }
      io.writeLines(p.pz_d_pt, pz_d)
    }
  }
}
