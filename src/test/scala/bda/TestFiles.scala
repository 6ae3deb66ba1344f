package bda

import java.io.{ByteArrayOutputStream, PrintStream}
import java.nio.file.{Files, Path}

import scala.jdk.CollectionConverters._

/** Temporary files for the tests, and the console output of a run. */
object TestFiles {
  val dir: Path = Files.createTempDirectory("bda-test")

  /** a new path in the temporary folder */
  def path(name: String): String = dir.resolve(name).toString

  /** writes the lines into a new file and gives its path */
  def file(name: String, lines: String*): String = Files.write(dir.resolve(name), lines.asJava).toString

  def lines(pt: String): Seq[String] = Files.readAllLines(Path.of(pt)).asScala.toSeq

  /** what f prints on the console, through println or the log */
  def console(f: => Unit): String = {
    val buf = new ByteArrayOutputStream()
    val out = new PrintStream(buf, true, "UTF-8")
    val old = System.out
    System.setOut(out)
    try Console.withOut(out)(f) finally System.setOut(old)
    buf.toString("UTF-8")
  }
}
