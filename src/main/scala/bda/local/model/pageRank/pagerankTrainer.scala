/*
 * A Pagerank implementation in scala
 */
package bda.local.model.pageRank

import java.io.PrintWriter

import bda.common.util.{Msg, Timer, io}

import collection.mutable.ArrayBuffer
import collection.mutable

class PagerankModel(PR: mutable.Map[Int, Double]) {
  /**
   * Ids missing from name get the literal label "null", so no rank is dropped; the result follows
   * the map's iteration order, not rank order.
   */
  def joinNodeName(name: mutable.Map[Int, String]): (Array[(String, Double)]) = {
    val join_result = new ArrayBuffer[(String, Double)]()
    for ((id, pr) <- this.PR) {
      if (name.contains(id)) {
        join_result.append((name(id), pr))
      } else {
        join_result.append(("null", pr))
      }
    }
    (join_result.toArray)
  }

  def getTopK(topK: Int): (PagerankModel) = {
    // Sorts ascending and reverses, so the highest ranks are kept; a topK above the vertex count
    // keeps all of them. The new model is again a map, so rank order is not kept.
    val k_pr = this.PR.toList.sortBy(_._2).reverse.take(topK)
    val top: mutable.Map[Int, Double] = mutable.Map()
    for (item <- k_pr) {
      top.put(item._1, item._2)
    }
    new PagerankModel(top)
  }

  def saveModel(pt: String): Unit = {
    writeMap(pt, PR)
  }

  /**
    * write map to file using format #{key}\t#{value}
    */
  private def writeMap(pt: String, map: mutable.Map[Int, Double]): Unit = {
    // Opening a PrintWriter on the path replaces any file already there.
    val wf: PrintWriter = new PrintWriter(pt)
    for ((id, vs) <- map) {
      wf.write(s"$id\t$vs\n")
    }
    wf.close()
  }
}

object PagerankModel {
  def load(model_pt: String): PagerankModel = {
    val PR = readMap(model_pt)
    new PagerankModel(PR)
  }

  /**
    * read map from file using format #{key}\t#{value}
    */
  private def readMap(pt: String): mutable.Map[Int, Double] = {
    val map = mutable.Map[Int, Double]()
    for (ln <- io.readLines(pt)) {
      // Any line that does not split into exactly two tab-separated fields fails the match below
      // and throws a MatchError.
      val ss = ln.trim.split("\t")
      ss match {
        case Array(id, pr) => {
          map.put(id.toInt, pr.toDouble)
        }
      }
    }
    map
  }
}

private[pageRank] class PagerankTrainer(val max_iter: Int, val damping_factor: Double)
{
  /**
   * Vertex count, set by initializeVertices; run calls that first because every rank update
   * divides by N.
   */
  private var N = 0
  /**
   * Each vertex maps to (rank, summed in-neighbour share, out-degree), and a duplicated edge
   * counts twice toward out-degree. For edges (1,2),(1,3), vertex 1 has out-degree 2 and vertices
   * 2 and 3 have 0; N is 3 and each starts at 1/3.
   */
  private def initializeVertices(edges: Seq[(Int, Int)]): mutable.Map[Int, (Double, Double, Int)] = {
    var vertices: mutable.Map[Int, (Double, Double, Int)] = mutable.Map()
    for (e <- edges) {
      val src = e._1
      if(vertices.contains(src)){
        vertices.put(src, (0.0, 0.0, vertices(src)._3 + 1))
      }else{
        vertices.update(src, (0.0, 0.0, 1))  // PR, delta, out_degrees
      }
      val dst = e._2
      if(!vertices.contains(dst)){
        vertices.update(dst, (0.0, 0.0, 0))
      }
    }
    N = vertices.size
    vertices = vertices.map{case (id, (pr, delta, outdegree)) => (id, (1.0 / N, 0.0, outdegree))}
    vertices
  }
  def run(edge: Seq[(Int, Int)]): PagerankModel = {
    var vertices = initializeVertices(edge)
    val his_time = new ArrayBuffer[Double]()
    for(iter <- 0 until max_iter){
      val timer = new Timer
      /*
      * sum of rank of vertices with 0 outdegree
      * */
      val pr_sum = vertices.filter(v => v._2._3 == 0).map(v => v._2._1).sum

      /*
      * sum of delta of in-neighbors
      * */
      for (e <- edge){
        val src = e._1
        val dst = e._2
        val (pr_dst, d_d, out_d) = vertices(dst)
        val (pr_src, _, out_s) = vertices(src)
        if(out_s != 0){
          vertices.update(dst, (pr_dst, d_d + pr_src / out_s, out_d))
        }
      }

      /*
      * update pr value
      * */
      vertices = vertices.map{case (id, (_, delta, degree)) =>
        (id, (this.damping_factor * delta + pr_sum / N + (1 - this.damping_factor) * (1 - pr_sum) / N, 0.0, degree))
      }
      val cost_time = timer.cost()
      val msg = Msg("iter: " -> iter, "iteration time:(ms)" -> cost_time)
      println(msg.toString)
      his_time.append(cost_time.toDouble)
    }
    println("average iteration time(ms): " + his_time.sum / max_iter)
    val pr = vertices.map{case (id, (pr, delta, degree)) => (id, pr)}
    new PagerankModel(pr)
  }
}

object PageRank
{
  def run(Edge: Seq[(Int, Int)], max_iter: Int = 15, damping_factor: Double = 0.85) : PagerankModel = {
    new PagerankTrainer(max_iter, damping_factor).run(Edge)
  }
}
