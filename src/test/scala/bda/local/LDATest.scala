package bda.local

import bda.TestFiles._
import bda.local.runnable.LDA.{Predict, Train}
import bda.local.runnable.postprocess.TopicInspectRunner
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.util.Random

class LDATest {
  /** documents of two themes: words 0-4 and words 5-9 */
  private val corpus = {
    val rand = new Random(1)
    file("lda_train.txt", (0 until 20).map { d =>
      val base = if (d % 2 == 0) 0 else 5
      s"d$d\t" + Seq.fill(15)(base + rand.nextInt(5)).mkString(" ")
    }: _*)
  }

  private def pz(ln: String): Array[Double] = ln.split("\t")(1).split(" ").map(_.toDouble)

  /** the most probable topic of each line of a P(z|d) file */
  private def topics(pt: String): Seq[Int] = lines(pt).map { ln =>
    val p = pz(ln)
    assertEquals(1.0, p.sum, 1e-6)
    p.indexOf(p.max)
  }

  private def train(optimizer: String): String = {
    // the samplers draw from the shared Random: a seed keeps the run the same each time
    Random.setSeed(3)
    val model = path(s"lda_$optimizer.model")
    val pzd = path(s"pzd_$optimizer.txt")
    Train.main(Array("--train_pt", corpus, "--K", "2", "--alpha", "0.1", "--max_iter", "30",
      "--optimizer", optimizer, "--model_pt", model, "--pz_d_pt", pzd))
    assertEquals((0 until 20).map(d => s"d$d"), lines(pzd).map(_.split("\t")(0)))
    val ts = topics(pzd)
    assertTrue(ts.indices.forall(d => ts(d) == ts(d % 2)) && ts(0) != ts(1), ts.toString)
    model
  }

  @Test def trainsBothOptimizersAndPredictsNewDocs(): Unit = {
    train("EM")
    val model = train("Gibbs")
    val docs = file("lda_new.txt", "0 1 2 3 4 0 1", "5 6 7 8 9 5 6", "1 2 3 42")
    val pzd = path("pzd_new.txt")
    Predict.main(Array("--doc_pt", docs, "--model_pt", model, "--pz_d_pt", pzd))
    val ts = topics(pzd)
    assertTrue(lines(pzd).forall(_.startsWith("\t")))
    assertNotEquals(ts(0), ts(1))
    // a word the model has not seen is left out
    assertEquals(ts(0), ts(2))
  }

  @Test def topicInspectShowsTopWordsByTheDict(): Unit = {
    val model = train("Gibbs")
    val words = "apple banana cherry grape melon car bus train plane ship".split(" ")
    val dict = file("dict.txt", words.zipWithIndex.take(9).map { case (w, i) => s"$w\t$i" }.toSeq: _*)
    val out = console(TopicInspectRunner.main(Array("--model_pt", model, "--dict_pt", dict, "--topN", "5")))
    val rows = out.trim.split("\n").map(_.split("\t")(1).split(" ").map(_.split(":")))
    assertEquals(2, rows.length)
    val fruit = rows.find(_.exists(_(0) == "apple")).get
    assertEquals(words.take(5).toSet, fruit.map(_(0)).toSet)
    // best first; the id of a word that the dict lacks shows as the id
    assertEquals(fruit.map(_(1).toDouble).toSeq, fruit.map(_(1).toDouble).toSeq.sorted.reverse)
    assertTrue(rows.exists(_.exists(_(0) == "9")))
  }
}
