package bda.local.model.ICModel

/**
  * run the independent cascade model
  */

import bda.common.util.{Msg, Timer}

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

object ICModel{

  /**
    * evaluate the influence score
    * @param edge the edge list of the graph
    * @param seeds the input seed nodes
    * @param max_iter max iteration
    * @param threshold the threshold used in the ICModel
    * @return the influence score
    */
  def run(edge: Seq[(Int, Int)],
          seeds: mutable.Map[Int, Boolean],
          max_iter: Int,
          threshold: Double): Double = {
    // Each call builds a new simulator from the seeds, max_iter and threshold, then runs it once.
    val icmodel = new ICModel(seeds, max_iter, threshold)
    icmodel.run(edge)
  }
}
class ICModel (seeds: mutable.Map[Int, Boolean],
               max_iter: Int,
               threshold: Double) {
  /**
    * initialize
    * @param edge the edge list of the graph
    * @return all the vertices
    */
  def initialize(edge: Seq[(Int, Int)]) = {
    val ver = edge.map(_._1) ++ edge.map(_._2)
    val vertices = mutable.Map[Int, Boolean]()
    ver.distinct.map(v => vertices.put(v, false))
    vertices
  }

  /**
    * evaluate the influence score
    * @param edge the edge list of the graph
    * @return the influence score
    */
  def run(edge: Seq[(Int, Int)]) :Double = {
    val hist_time = new ArrayBuffer[Double]()
    var iter = 0
    var total_active = 0
    while(iter < max_iter){
      val time = new Timer
      // Every simulation starts with all vertices unmarked, so the runs do not affect each other.
      val vertices = initialize(edge)
      seeds.keys.foreach(vertices.update(_, true))
      // Seeds count as activated from the start.
      var each_iter_active = seeds.size

      var active = seeds
      // Stops once a round activates no new vertex. Each vertex is marked only once, so this
      // always ends.
      while (active.size > 0){
        val new_active = mutable.Map[Int, Boolean]()
        edge.map{e =>
          val src = e._1
          val dst = e._2
          // Each edge from an active source fires with probability 1 - threshold per round. A
          // target that is already marked is never added again.
          if (active.contains(src) && !vertices(dst) && util.Random.nextDouble() > threshold){
            new_active.put(dst, true)
            vertices.update(dst, true)
          }
        }
        active = new_active
        each_iter_active += new_active.size
      }
      total_active += each_iter_active
      val time_cost = time.cost()
      hist_time.append(time_cost.toDouble)
      val msg = Msg("iter " -> iter,
        "iteration time(ms) " -> time_cost,
        "activated vertices " -> each_iter_active)
      println(msg.toString)
      iter += 1
    }
    println(s"average iteration time(ms): ${hist_time.sum/max_iter}")
    // Mean activated count over max_iter runs. A max_iter of 0 yields NaN.
    total_active * 1.0/max_iter
  }

}
