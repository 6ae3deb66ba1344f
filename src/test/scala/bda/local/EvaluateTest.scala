/*
 * Runs the evaluation runners on small files and reads their metrics back out of the printed log.
 * Other tests call Kappa, Regression, Classification and the ranking functions directly. Each
 * expected value is worked by hand from the listed pairs.
 */
package bda.local

import bda.TestFiles._
import bda.local.evaluate._
import bda.local.runnable.evaluate.{BinaryClassificationRunner, KappaRunner}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class EvaluateTest {
  /** the value of key in a logged "k=v, k=v" line */
  private def logged(out: String, key: String): Double =
    // Takes the number, or NaN, right after "key="; if there is no match, the test fails and shows
    // the whole output.
    s"$key=([-0-9.E]+|NaN)".r.findFirstMatchIn(out).map(_.group(1).toDouble).getOrElse(fail(out))

  @Test def binaryClassificationRunnerPrintsMetrics(): Unit = {
    // "pred\tlabel": 2 true positives, 1 false positive, 1 false negative
    val pt = file("pred.txt", "1\t1", "1\t-1", "-1\t-1", "1\t1", "-1\t1")
    // Of the five lines, three have pred equal to label, so accuracy is 3/5. Three predict 1 and
    // two of those are right, and three have label 1 and two are found, so precision, recall and
    // f1 are all 2/3.
    val out = console(BinaryClassificationRunner.main(Array("--predict_pt", pt)))
    assertEquals(0.6, logged(out, "accuracy"), 1e-9)
    assertEquals(2.0 / 3, logged(out, "precision"), 1e-9)
    assertEquals(2.0 / 3, logged(out, "recall"), 1e-9)
    assertEquals(2.0 / 3, logged(out, "f1"), 1e-9)
  }

  @Test def kappaRunnerPrintsFleissKappa(): Unit = {
    val full = file("rates_full.txt", "1\t1\t1", "2\t2\t2", "3\t3\t3")
    assertEquals(1.0, logged(console(KappaRunner.main(Array("--predict_pt", full))), "kappa"), 1e-9)
    // P = 0.5 and Pe = 54/144
    val some = file("rates.txt", "1\t2\t1", "2\t2\t2", "3\t1\t3", "1\t1\t2")
    // Agreement per line is 1/3, 1, 1/3 and 1/3, with a mean of 0.5. Category totals 5, 5 and 2
    // out of 12 rates give Pe = (25 + 25 + 4) / 144, so kappa = (0.5 - 0.375) / (1 - 0.375) = 0.2.
    assertEquals(0.2, logged(console(KappaRunner.main(Array("--predict_pt", some))), "kappa"), 1e-9)
  }

  @Test def kappaOfRatersWhoNeverAgreeIsNegative(): Unit = {
    // With two raters who always differ, every P_i is (1 + 1 - 2) / 2 = 0. Both categories hold 4
    // of the 8 rates, so Pe = 0.5 and kappa = (0 - 0.5) / (1 - 0.5) = -1.
    assertEquals(-1.0, Kappa(Seq(Vector(1, 2, 1, 2), Vector(2, 1, 2, 1))), 1e-9)
  }

  @Test def regressionRMSE(): Unit = {
    // The errors are -1 and 5, whose squares 1 and 25 have mean 13.
    assertEquals(math.sqrt(13), Regression.RMSE(Seq((1.0, 2.0), (3.0, -2.0))), 1e-9)
  }

  @Test def classificationCountsOnlyLabelOneAsPositive(): Unit = {
    val tys = Seq((1.0, 1.0), (0.0, 1.0), (1.0, 0.0), (0.0, 0.0), (1.0, 1.0 + 1e-9))
    assertEquals(0.6, Classification.accuracy(tys), 1e-9)
    assertEquals(2.0 / 3, Classification.precision(tys), 1e-9)
    assertEquals(2.0 / 3, Classification.recall(tys), 1e-9)
    assertTrue(Classification.precision(Seq((1.0, 0.0))).isNaN)
  }

  @Test def rankingMetrics(): Unit = {
    val tys = Seq((0, 0.1), (1, 0.9), (0, 0.5), (1, 0.4))
    // ranked labels 1, 0, 1, 0
    assertEquals((1 + 2.0 / 3) / 4, RelevanceRanking.MAP(tys, 4), 1e-9)
    assertEquals(0.5, RelevanceRanking.precisonAtN(tys, 2), 1e-9)
    assertEquals(1.0, RelevanceRanking.precisonAtN(tys, 1), 1e-9)
    // grades 2, 1 against the ideal 2, 2
    val ndcg = (3 + 1 / (math.log(3) / math.log(2))) / (3 + 3 / (math.log(3) / math.log(2)))
    assertEquals(ndcg, GradeRanking.NDCG(Seq((1, 0.2), (2, 0.7)), 2, 2), 1e-9)
  }
}
