package bda.common.util

import java.io._
import java.nio.charset.StandardCharsets.UTF_8

import scala.io.Source

/** Reading and writing of text lines, maps and serialized objects. */
object io {
  def readLines(pt: String): Iterator[String] = Source.fromFile(pt, "UTF-8").getLines()

  def writeLines(pt: String, lines: IterableOnce[String]): Unit = {
    val writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pt), UTF_8))
    try lines.iterator.foreach(writer.println) finally writer.close()
  }

  /** Reads a file of "key\tvalue" lines. */
  def readMap(pt: String): Map[String, String] = readLines(pt).map { ln =>
    val Array(k, v) = ln.split("\t", 2)
    (k, v)
  }.toMap

  /** Writes one "key\tvalue" line per entry. */
  def writeMap(pt: String, map: collection.Map[_, _]): Unit =
    writeLines(pt, map.iterator.map { case (k, v) => s"$k\t$v" })

  def writeObject(pt: String, obj: Any): Unit = {
    val out = new ObjectOutputStream(new FileOutputStream(pt))
    try out.writeObject(obj) finally out.close()
  }

  def readObject[T](pt: String): T = {
    val in = new ObjectInputStream(new FileInputStream(pt))
    try in.readObject().asInstanceOf[T] finally in.close()
  }
}
