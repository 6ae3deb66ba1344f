/*
 * Command-line entry point that trains a logistic regression model on local LibSVM data. main
 * parses the arguments with scopt into a Params value and passes it to run. run loads the training
 * points and picks a validation set: a separate file, a random split of the training points, or
 * null when neither applies. It then calls LR.train and saves the model only when a model path was
 * given.
 */
package bda.local.runnable.logisticRegression

import bda.common.Logging
import bda.common.util.Sampler
import bda.local.model.logisticRegression.LR
import bda.local.reader.LabeledPoints

/**
 * Train Logistic Regression model using local data
 */
object Train extends Logging {

  /**
   * Each field's default is used when its flag is absent; the default split_ratio of 1.0 makes run
   * skip splitting.
   */
  case class Params(
    train_pt:         String = "E:/mp/moiveLens/raw/ml-100k/ratings.csv",
    validate_pt:      String = "",
    model_pt:         String = "",
    optimizer:        String = "sgd",
    split_ratio:      Double=1.0,
    n_class:          Int = -1,
    n_feature:        Int = -1,
    learn_rate:       Double = 0.01,
    reg:   Double = 0.01,
    max_iter:    Int = 100)

  /**
   * 1. Supports train/validate file
   * 2. Supports training set split
   */
  def main(args: Array[String]) {
    val default_params = Params()
    val parser = new scopt.OptionParser[Params]("bda.local.runnable.logisticRegression.Train"){
      head("Local Logistic Regression Train", "1.0")
      opt[String]("train_pt").required() text(s"The path of training file") action {
        (x, c) => c.copy(train_pt = x)
      }
      opt[String]("validate_pt") text(s"The path of validate file") action {
        (x, c) => c.copy(validate_pt = x)
      }
      opt[String]("model_pt") text(s"The path to save the model") action {
        (x, c) => c.copy(model_pt = x)
      }
      opt[String]("optimizer") text(s"'sgd' or 'gd' (gradient descent), default is ${default_params.optimizer}.") action {
        (x, c) => c.copy(optimizer = x)
      }
      opt[Double]("split_ratio") text(s"The percent of data used for training, default is " +
        s"${default_params.split_ratio}") action {
        (x, c) => c.copy(split_ratio = x)
      } validate {
        // The bounds are strict, so an explicit 1.0 is rejected and the no-split default can only
        // come from omitting the flag.
        x => if (x > 0 && x < 1) success else failure("Option --split_ratio must > 0 and < 1")
      }
      opt[Int]("max_iter") text(s"The max number of iterations, default is ${default_params.max_iter}") action {
        (x, c) => c.copy(max_iter = x)
      } validate {
        case x if x > 0 => success
        case _ => failure("Option --max_iter must > 0")
      }
      opt[Int]("n_class").required() text(s"Class number, if -1, determinate it from training dataset.") action {
        (x, c) => c.copy(n_class = x)
      } validate {
        case x if x > 0 => success
        case _ => failure("Option --n_class must > 0")
      }
      opt[Int]("n_feature").required() text(s"Feature number, if not set, determinate it from training " +
        s"dataset.") action {
        (x, c) => c.copy(n_feature = x)
      } validate {
        case x if x > 0 => success
        case _ => failure("Option --n_feature must > 0")
      }
      opt[Double]("reg") text(s"reg is the regularization coefficient, default if 0.1") action {
        (x, c) => c.copy(reg = x)
      } validate {
        case x if x >= 0.0 => success
        case _ => failure("Option --reg must >= 0.0")
      }
      opt[Double]("learn_rate") text(s"learning rate, default is 0.001") action {
        (x, c) => c.copy(learn_rate = x)
      } validate {
        case x if x > 0.0 => success
        case _ => failure("Option --learn_rate must > 0.00")
      }
      help("help") text("prints this usage text")
    }
    // parse yields None when a required option is missing or a validate block fails, and the
    // process then exits with status 1.
    parser.parse(args, default_params).map { p =>
      run(p)
    } getOrElse {
      System.exit(1)
    }
  }

  def run(p: Params) {

      // n_feature is passed to the reader for both files, so training and validation points share
      // one feature count.
      val points = LabeledPoints.fromLibSVMFile(p.train_pt, p.n_feature).toSeq

    // A validation file takes precedence, and split_ratio is then ignored.
    val (train, test) = if (!p.validate_pt.isEmpty) {
      // from file
      val points2 = LabeledPoints.fromLibSVMFile(p.validate_pt, p.n_feature).toSeq
      (points, points2)
    }
    else {
      // Each point gets its own Bernoulli draw, so set sizes only approximate the ratio: with 0.8
      // and 1000 points, about 800 go to train.
      if (p.split_ratio > 0.0 && p.split_ratio < 1) {
        // split
        points.partition(_ => Sampler.Bernoulli(p.split_ratio) == 1)
      }
      else {
        (points, null)
      }
    }

    val model = LR.train(train, test, p.n_class, p.optimizer, p.max_iter, p.learn_rate, p.reg)

    // An empty model_pt leaves the trained model unsaved.
    if (p.model_pt.nonEmpty) {
      model.save(p.model_pt)
    }
  }

}
