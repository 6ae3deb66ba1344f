package bda.common.obj

/** A point of named features, in the text form "id\tname:value name:value ...". */
class RawPoint(val id: String, val fs: Map[String, Double]) extends Serializable {
  override def toString: String = s"$id\t${fs.map { case (k, v) => s"$k:$v" }.mkString(" ")}"
}

object RawPoint {
  def parse(s: String): RawPoint = {
    val Array(id, content) = s.split("\t", 2)
    val fs = content.split(" ").filter(_.nonEmpty).map { kv =>
      val i = kv.lastIndexOf(':')
      (kv.substring(0, i), kv.substring(i + 1).toDouble)
    }.toMap
    new RawPoint(id, fs)
  }
}
