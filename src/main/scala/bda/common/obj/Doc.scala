package bda.common.obj

/** A document of word ids. */
class Doc(val id: String, val words: Array[Int]) extends Serializable {
  def size: Int = words.length

  /** the form Doc.parse reads */
  override def toString: String = s"$id\t${words.mkString(" ")}"
}

object Doc {
  /** Parses "did\twid wid ..."; a line without a tab, "wid wid ...", gives an empty id. */
  def parse(s: String): Doc = {
    val (id, ws) = s.split("\t", 2) match {
      case Array(did, content) => (did, content)
      case Array(content) => ("", content)
    }
    new Doc(id, ws.trim.split("\\s+").filter(_.nonEmpty).map(_.toInt))
  }
}

/** A document of words. */
class RawDoc(val id: String, val words: Seq[String]) extends Serializable {
  /** the word ids by w2id; a word missing from w2id is dropped */
  def toDoc(w2id: Map[String, Int]): Doc = new Doc(id, words.flatMap(w2id.get).toArray)

  override def toString: String = s"$id\t${words.mkString(" ")}"
}

object RawDoc {
  def apply(words: Seq[String]): RawDoc = new RawDoc("", words)
}
