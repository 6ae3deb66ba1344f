package bda.local.preprocess

import bda.common.obj.RawDoc
import bda.common.util.WordSeg

object DocWordSeg {
  /**
   * segment words from document
   * @param docs: document collection
   * @param tagged: whether use tag in words
   * @param has_did: whether first cell is did
   * @return: RawDoc[]
   * */
  def apply(docs: Seq[String], tagged: Boolean = false, has_did: Boolean = false): Seq[RawDoc] = {
    docs.map(doc => DocWordSeg(doc, tagged, has_did))
  }

  /**
   * segment words from document
   * @param doc: document
   * @param tagged: whether use tag in words
   * @param has_did: whether first cell is did
   * @return: RawDoc
   * */
  def apply(doc: String, tagged: Boolean, has_did: Boolean): RawDoc = {
    if(has_did){
      // Limit 2 keeps any later tabs inside content; a line without a tab fails this pattern with
      // a MatchError.
      val Array(did, content) = doc.split("\t", 2)
      val ws = WordSeg(content, tagged)
      new RawDoc(did, ws)
    }
    else {
      val ws = WordSeg(doc, tagged)
      // Without an id column, the RawDoc is built from the segmented words alone.
      RawDoc(ws)
    }
  }

}
