/*
 * Checks that the Spark LibSVM-to-raw-point converter writes the same lines, in the same order, as
 * the local converter given the same four records.
 */
package bda.spark

import java.io.File

import bda.TestFiles._
import bda.spark.runnable.formatTransform.LibSVM2RawPoint
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class LibSVM2RawPointTest {
  @Test def writesTheLinesOfTheLocalProgram(): Unit = {
    val libsvm = file("spark.libsvm", "1 1:0.5 3:2", "-1 2:1.5", "1 1:1 2:0.25 3:4", "0 3:7")
    val local = path("spark_local.raw")
    bda.local.runnable.formatTransform.LibSVM2RawPoint.main(
      Array("--libsvm_pt", libsvm, "--rpoint_pt", local, "--feature_num", "3"))

    // Spark configuration reads spark.master from system properties, so the Spark run uses a
    // two-thread local master.
    System.setProperty("spark.master", "local[2]")
    val out = path("spark_out")
    LibSVM2RawPoint.main(Array("--libsvm_pt", libsvm, "--rpoint_pt", out, "--feature_num", "3"))
    // Keeps only part- files and sorts them by name, so joining them gives partition order for a
    // line-by-line comparison.
    val parts = new File(out).listFiles().filter(_.getName.startsWith("part-")).sortBy(_.getName)
    assertEquals(lines(local), parts.toSeq.flatMap(f => lines(f.getPath)))
  }
}
