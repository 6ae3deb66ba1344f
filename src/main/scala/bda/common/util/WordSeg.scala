package bda.common.util

import org.ansj.splitWord.analysis.ToAnalysis

import scala.jdk.CollectionConverters._

/** Word segmentation of (Chinese) text by the ansj segmenter. */
object WordSeg {
  /** @param tagged whether each word reads "word/nature"; white space is no word */
  def apply(text: String, tagged: Boolean): Seq[String] = {
    ToAnalysis.parse(text).getTerms.asScala.toSeq.filter(_.getName.trim.nonEmpty).map { t =>
      if (tagged) s"${t.getName}/${t.getNatureStr}" else t.getName
    }
  }
}
