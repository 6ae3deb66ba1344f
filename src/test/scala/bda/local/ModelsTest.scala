/*
 * Trains each local model on small synthetic data, using both "sgd" and "gd" wherever an optimizer
 * is taken. Each fit must pass a fixed bar: accuracy above 0.9, or an RMSE well below a baseline
 * or a random start. Most models are then saved and loaded, and the loaded copy must predict
 * exactly what the trained one did. All data come from the rand field, so the points are the same
 * on every run.
 */
package bda.local

import bda.TestFiles._
import bda.common.linalg.mutable.{SparseVector => MSparseVector}
import bda.common.obj.SVDFeaturePoint
import bda.local.evaluate.Classification.accuracy
import bda.local.evaluate.Regression.RMSE
import bda.local.model.ICModel.ICModel
import bda.local.model.SVDFeature.{SVDFeature, SVDFeatureModel}
import bda.local.model.factorizationMachine.{FM, FMModel}
import bda.local.model.logisticRegression.{LR, LRModel}
import bda.local.model.matrixFactorization.{NMF, NMFModel}
import bda.local.model.pageRank.{PageRank, PagerankModel}
import bda.local.reader.{LabeledPoints, SVDFeaturePoints}
import bda.local.runnable.NMF.Predict
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.mutable
import scala.util.Random

class ModelsTest {
  /**
   * JUnit makes a new instance for each test method by default, so every test starts from seed 7
   * and sees the same 200 points in xs.
   */
  private val rand = new Random(7)

  /** two features, label 1 when the first is larger, else -1 */
  private val xs = Seq.fill(200)((rand.nextDouble(), rand.nextDouble()))

  /**
   * A tie a == b falls to -1.
   */
  private def sign(a: Double, b: Double) = if (a > b) 1.0 else -1.0

  @Test def logisticRegressionTrainsSavesAndLoads(): Unit = {
    // Each libsvm line holds the label, features 1 and 2, and a constant feature 3 equal to 1,
    // which gives the linear model an offset term.
    val pt = file("lr.libsvm", xs.map { case (a, b) => s"${sign(a, b).toInt} 1:$a 2:$b 3:1" }: _*)
    val points = LabeledPoints.fromLibSVMFile(pt, 3).toSeq
    for (optimizer <- Seq("sgd", "gd")) {
      val model = LR.train(points, optimizer = optimizer, max_iter = 50, learn_rate = 0.5)
      // labels -1 are class 0
      val tys = points.map(p => (math.max(p.label, 0.0), model.predict(p).toDouble))
      assertTrue(accuracy(tys) > 0.9, s"$optimizer: ${accuracy(tys)}")
      val model_pt = path(s"lr_$optimizer.model")
      model.save(model_pt)
      val loaded = LRModel.load(model_pt)
      // Equal predictions on every point show that saving and loading kept the weights.
      assertEquals(points.map(model.predict), points.map(loaded.predict))
    }
  }

  /**
   * A mutable sparse vector of size 2 with both entries set, the point type FM.train takes here.
   */
  private def fmPoint(a: Double, b: Double): MSparseVector[Double] = {
    val v = new MSparseVector[Double](2)
    v(0) = a
    v(1) = b
    v
  }

  @Test def factorizationMachineClassifiesAndRegresses(): Unit = {
    val cls = xs.map { case (a, b) => (sign(a, b), fmPoint(a, b)) }
    for (optimizer <- Seq("sgd", "gd")) {
      // the defaults leave out the validation data
      val model = FM.train(cls, is_regression = false, learn_rate = 0.1, max_iter = 50, init_std = 0.1,
        optimizer = optimizer)
      assertTrue(accuracy(model.predict(cls)) > 0.9, s"$optimizer: ${accuracy(model.predict(cls))}")
      val model_pt = path(s"fm_$optimizer.model")
      model.save(model_pt)
      assertEquals(model.predict(cls), FMModel.load(model_pt).predict(cls))
    }
    // The regression target 1 + 2a - 2b is linear in the two features.
    val reg = xs.map { case (a, b) => (1 + 2 * a - 2 * b, fmPoint(a, b)) }
    val mean = reg.map(_._1).sum / reg.size
    // Predicting the mean for every point gives the baseline error, and each trained model must
    // get under a quarter of it.
    val baseline = RMSE(reg.map(r => (r._1, mean)))
    for (optimizer <- Seq("sgd", "gd")) {
      val lrate = if (optimizer == "sgd") 0.05 else 0.02
      val model = FM.train(reg, reg, learn_rate = lrate, max_iter = 100, dim = (true, 2), init_std = 0.1,
        optimizer = optimizer)
      assertTrue(RMSE(model.predict(reg)) < baseline / 4, s"$optimizer: ${RMSE(model.predict(reg))} vs $baseline")
    }
  }

  /** "u,i,rate,extra" lines of 10 users and 10 items */
  private def rates(name: String, rate: (Int, Int) => Double): Seq[SVDFeaturePoint] = {
    // 100 lines, one for each (user, item) pair; the fourth field is always 0.
    val lns = for (u <- 0 until 10; i <- 0 until 10) yield s"$u,$i,${rate(u, i)},0"
    SVDFeaturePoints.fromRatesFile(file(name, lns: _*), 10, 10).toSeq
  }

  @Test def svdFeatureClassifiesAndRegresses(): Unit = {
    // The label is 1 when user and item fall in the same half (both below 5, or both 5 and above),
    // a block pattern that four factors can fit.
    val cls = rates("cls.rates", (u, i) => if ((u < 5) == (i < 5)) 1 else -1)
    for (optimizer <- Seq("sgd", "gd")) {
      val model = SVDFeature.train(cls, null, is_reg = false, K = 4, optimizer = optimizer,
        learn_rate = 0.05, reg = 0.01, max_iter = 60)
      val acc = accuracy(cls.map(p => (p.label, model.predict(p))))
      assertTrue(acc > 0.9, s"$optimizer: $acc")
    }
    // 7 of the 10 labels of each (user, item) pair agree, so the best score is ±log(7/3)
    val noisy = SVDFeaturePoints.fromRatesFile(file("noisy.rates", (for (u <- 0 to 1; i <- 0 to 1; k <- 0 until 10)
      yield s"$u,$i,${if ((u == i) == (k < 7)) 1 else -1},0"): _*), 2, 2).toSeq
    // Each of the four (user, item) pairs appears ten times, and seven of those labels follow u ==
    // i. Taking the majority for each pair is the best possible, so accuracy comes out at exactly
    // 0.7, and sigmoid(log(7/3)) = 7/10.
    for (optimizer <- Seq("sgd", "gd")) {
      val model = SVDFeature.train(noisy, null, is_reg = false, K = 2, optimizer = optimizer,
        learn_rate = 0.05, reg = 0.01, max_iter = 60)
      assertEquals(0.7, accuracy(noisy.map(p => (p.label, model.predict(p)))), 1e-9, optimizer)
      // noisy.head is user 0, item 0, k = 0 with label 1, so its score should come near +log(7/3),
      // within 0.01.
      if (optimizer == "gd") assertEquals(math.log(7.0 / 3), model.evalY(noisy.head), 0.01)
    }
    // Ratings run from 1 to 4, built from u modulo 3 and i modulo 2.
    val reg = rates("reg.rates", (u, i) => 1 + u % 3 + i % 2)
    val model = SVDFeature.train(reg, reg, is_reg = true, K = 4, learn_rate = 0.05, max_iter = 60)
    assertTrue(RMSE(reg.map(p => (p.label, model.predict(p)))) < 0.3)
    val model_pt = path("svdfeature.model")
    model.save(model_pt)
    assertEquals(reg.map(model.predict), reg.map(SVDFeatureModel.load(model_pt).predict))
  }

  @Test def nmfTrainsAndPredictRunnerWritesPairs(): Unit = {
    // Nonnegative factors of 8 rows and 6 columns by 2 give all 48 entries of an exact rank-2
    // matrix R.
    val ws = Seq.fill(8)(Seq.fill(2)(rand.nextDouble()))
    val hs = Seq.fill(6)(Seq.fill(2)(rand.nextDouble()))
    val R = for (i <- 0 until 8; j <- 0 until 6) yield (i, j, ws(i).zip(hs(j)).map(t => t._1 * t._2).sum)
    def rmse(m: NMFModel) = RMSE(R.map { case (i, j, v) => (v, m.predict(i, j)) })
    // An untrained random model sets the reference error, and each trained model must at least
    // halve it.
    val initial = rmse(NMFModel.rand(0 until 8, 0 until 6, 2, math.sqrt(R.map(_._3).sum / (2 * R.size))))
    for (optimizer <- Seq("sgd", "gd")) {
      val lrate = if (optimizer == "sgd") 0.1 else 0.02
      val model = NMF.train(R, R, K = 2, optimizer = optimizer, learn_rate = lrate, reg = 0.001, max_iter = 100)
      assertTrue(rmse(model) < initial / 2, s"$optimizer: ${rmse(model)} vs $initial")
      // Every entry of every row vector of W and H must be nonnegative.
      assertTrue((model.W.values ++ model.H.values).forall(_.minValue >= 0))
      val model_pt = path(s"nmf_$optimizer.model")
      model.save(model_pt)
      val out = path(s"nmf_$optimizer.predict")
      // The test file lists "row col" pairs, including row 9, which lies outside the 8 training
      // rows. The runner still writes one "row col value" line for each pair, in input order.
      Predict.main(Array("--model_pt", model_pt, "--test_pt", file("nmf.test", "1 2", "7 5", "9 0"), "--predict_pt", out))
      val predicted = lines(out).map(_.split(" "))
      assertEquals(Seq("1 2", "7 5", "9 0"), predicted.map(_.take(2).mkString(" ")))
      // The third field of the second line is the prediction for row 7, column 5.
      assertEquals(model.predict(7, 5), predicted(1)(2).toDouble, 1e-12)
    }
  }

  @Test def pageRankPutsTheHubFirst(): Unit = {
    // Node 0 is in four of the five edges, and node 1 is linked to it both ways, so these two
    // should lead.
    val edges = Seq((1, 0), (2, 0), (3, 0), (0, 1), (4, 3))
    val model = PageRank.run(edges)
    val names = mutable.Map(0 -> "hub", 1 -> "one")
    // The scores joined to names sum to 1.
    assertEquals(1.0, model.joinNodeName(names).map(_._2).sum, 1e-9)
    // getTopK(2) keeps the two best nodes, which are then named and sorted by descending score.
    val top = model.getTopK(2).joinNodeName(names).sortBy(-_._2)
    assertEquals(Seq("hub", "one"), top.map(_._1).toSeq)
    val model_pt = path("pagerank.model")
    model.saveModel(model_pt)
    assertEquals(model.joinNodeName(names).toSet, PagerankModel.load(model_pt).joinNodeName(names).toSet)
  }

  @Test def independentCascadeActivatesEachVertexOnce(): Unit = {
    // In a 2-cycle and a 3-cycle with threshold 0, seed 1 reaches every vertex. The result equals
    // the vertex count, because a vertex reached again adds nothing.
    assertEquals(2.0, ICModel.run(Seq((1, 2), (2, 1)), mutable.Map(1 -> true), 1, 0.0))
    assertEquals(3.0, ICModel.run(Seq((1, 2), (2, 3), (3, 1)), mutable.Map(1 -> true), 3, 0.0))
    // no edge fires when the threshold is 1
    assertEquals(1.0, ICModel.run(Seq((1, 2), (2, 3)), mutable.Map(1 -> true), 2, 1.0))
  }
}
