package bda.common.util

import scala.collection.mutable.ArrayBuffer

/** Key-value pairs for a log message, printed on one line. */
class Msg(kvs: Seq[(String, Any)]) {
  private val pairs = ArrayBuffer(kvs: _*)

  def append(k: String, v: Any): Msg = {
    pairs.append((k, v))
    this
  }

  override def toString: String = pairs.map { case (k, v) => s"$k=$v" }.mkString(", ")
}

object Msg {
  def apply(kvs: (String, Any)*): Msg = new Msg(kvs)
}
