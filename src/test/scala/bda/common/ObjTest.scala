/*
 * Checks that the QueryPoint, RawPoint and Doc parsers read their tab-separated lines and that
 * toString writes the same line back.
 */
package bda.common

import bda.common.obj.{Doc, QueryPoint, RawPoint}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ObjTest {
  @Test def queryPointReadsTheSparseVectorText(): Unit = {
    val ln = "1\tq1\td7\t5 0:1.0,3:0.5"
    val p = QueryPoint.parse(ln)
    assertEquals(5, p.fs.size)
    assertEquals(ln, p.toString)
    // Two fields without a leading label give the label Int.MinValue, and "4 " reads as a sparse
    // vector of size 4 with no pairs.
    val unlabeled = QueryPoint.parse("q1\td7\t4 ")
    assertEquals(Int.MinValue, unlabeled.label)
    assertEquals("4 ", unlabeled.fs.toString)
  }

  @Test def rawPointParseAndPrint(): Unit = {
    // The name city=bj keeps its "=", since parse cuts each pair at its last colon.
    val ln = "p1\tage:0.5 city=bj:1.0"
    val p = RawPoint.parse(ln)
    assertEquals(Map("age" -> 0.5, "city=bj" -> 1.0), p.fs)
    assertEquals(ln, p.toString)
  }

  @Test def docParseWithAndWithoutId(): Unit = {
    val d = Doc.parse("d1\t3 1 4")
    assertEquals(("d1", Seq(3, 1, 4)), (d.id, d.words.toSeq))
    val n = Doc.parse("2 7")
    assertEquals(("", Seq(2, 7)), (n.id, n.words.toSeq))
    assertEquals(d.toString, Doc.parse(d.toString).toString)
  }
}
