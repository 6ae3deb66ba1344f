/*
 * Builds a word-to-id map from raw documents, skipping filtered words, then converts each document
 * into a Doc through that map.
 */
package bda.local.preprocess

import bda.common.obj.{Doc, RawDoc}

object WordIndex {
  def apply( docs:Seq[RawDoc],
             filter_words: Set[String] = Set.empty
           ) : (Seq[Doc], Map[String,Int]) = {
    val w2id= fit(docs,filter_words)
    val new_docs= apply(docs,w2id)
    (new_docs,w2id)
  }

  def apply( docs:Seq[RawDoc],
             w2id:Map[String,Int]
           ):Seq[Doc] = {
    docs.map(_.toDoc(w2id))
  }

  def fit( docs:Seq[RawDoc],
           filter_words: Set[String]
         ):Map[String,Int] = {
    // Ids are dense and follow first appearance, e.g. docs [b,a] and [a,c] give b->0, a->1, c->2.
    docs
      .flatMap(rd=>rd.words.distinct.filter(!filter_words.contains(_)))
      .distinct
      .zipWithIndex
      .toMap
  }
}
