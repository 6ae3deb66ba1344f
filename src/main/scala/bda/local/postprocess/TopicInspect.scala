package bda.local.postprocess

import bda.common.linalg.DenseMatrix

/** Shows the most probable words of each topic, by a word dictionary. */
class TopicInspect(pwz: DenseMatrix[Double]) {
  private var id2w: Map[Int, String] = Map.empty

  def setDict(id2w: Map[Int, String]): TopicInspect = {
    this.id2w = id2w
    this
  }

  /** one line per topic: its topN most probable words, best first, each with its probability */
  def translateAll(topN: Int): Seq[String] = (0 until pwz.rowNum()).map { z =>
    val ws = pwz.rows(z).zipWithIndex.sortBy(-_._1).take(topN)
    s"topic $z\t" + ws.map { case (p, w) => s"${id2w.getOrElse(w, w.toString)}:$p" }.mkString(" ")
  }
}
