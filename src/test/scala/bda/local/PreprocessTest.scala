/*
 * Runs the preprocessing tools end to end on temporary files: libsvm to raw points, then min-max
 * scaling fitted and re-applied from saved mins and maxs. Chinese documents are segmented, indexed
 * into word ids, used to train a small LDA model and inspected by topic. Feature indexing, merging
 * by id, file splitting and column choosing are also checked.
 */
package bda.local

import bda.TestFiles._
import bda.common.obj.RawPoint
import bda.common.util.io
import bda.local.model.LDA.LDA
import bda.local.preprocess._
import bda.local.runnable.formatTransform.LibSVM2RawPoint
import bda.local.runnable.postprocess.TopicInspectRunner
import bda.local.runnable.preprocess.{MinMaxScaleRunner, MinMaxScaleTransformer}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PreprocessTest {
  @Test def libSVMToRawPointsThenMinMaxScale(): Unit = {
    val libsvm = file("a.libsvm", "1 1:0.5 3:2", "-1 2:1.5", "1 1:1 2:0.25 3:4")
    val raw = path("a.raw")
    LibSVM2RawPoint.main(Array("--libsvm_pt", libsvm, "--rpoint_pt", raw, "--feature_num", "3"))
    // The 1-based libsvm indices become 0-based feature names, and each label becomes the point id
    // in Double form.
    assertEquals(Seq("1.0\t0:0.5 2:2.0", "-1.0\t1:1.5", "1.0\t0:1.0 1:0.25 2:4.0"), lines(raw))

    val Seq(scaled, mins, maxs, scaled2) = Seq("a.scaled", "mins", "maxs", "a.scaled2").map(path)
    MinMaxScaleRunner.main(Array("--input_data_pt", raw, "--output_data_pt", scaled,
      "--output_mins_pt", mins, "--output_maxs_pt", maxs))
    val points = lines(scaled).map(RawPoint.parse)
    // Feature 0 spans 0.5 to 1.0 and feature 2 spans 2 to 4, so 0.5 and 2 scale to 0 and 1.0 and 4
    // scale to 1. Feature 1 spans 0.25 to 1.5, so 1.5 gives 1 and 0.25 gives 0.
    assertEquals(Map("0" -> 0.0, "2" -> 0.0), points(0).fs)
    assertEquals(Map("1" -> 1.0), points(1).fs)
    assertEquals(Map("0" -> 1.0, "1" -> 0.0, "2" -> 1.0), points(2).fs)
    // writeMap gives one "key\tvalue" line per feature in the map's iteration order, so the lines
    // are compared as a set.
    assertEquals(Set("0\t0.5", "1\t0.25", "2\t2.0"), lines(mins).toSet)

    MinMaxScaleTransformer.main(Array("--input_data_pt", raw, "--input_mins_pt", mins,
      "--input_maxs_pt", maxs, "--output_data_pt", scaled2))
    // Applying the saved mins and maxs to the same data must reproduce the fitted output line for
    // line.
    assertEquals(lines(scaled), lines(scaled2))
  }

  @Test def minMaxScaleOfAConstantOrUnknownFeature(): Unit = {
    val points = Seq(new RawPoint("a", Map("c" -> 3.0, "x" -> 1.0)), new RawPoint("b", Map("c" -> 3.0, "x" -> 5.0)))
    val (scaled, mins, maxs) = MinMaxScale(points)
    // Feature c is always 3, so max equals min and it scales to 0; x goes (5 - 1) / (5 - 1) = 1.
    assertEquals(Map("c" -> 0.0, "x" -> 1.0), scaled(1).fs)
    assertEquals(Map("c" -> 3.0, "x" -> 1.0), mins)
    val other = MinMaxScale(Seq(new RawPoint("c", Map("x" -> 2.0, "new" -> 7.0))), mins, maxs)
    // x gives (2 - 1) / (5 - 1) = 0.25, while "new" is in neither map and keeps 7.0.
    assertEquals(Map("x" -> 0.25, "new" -> 7.0), other.head.fs)
  }

  @Test def chineseDocsToWordIdsForLDA(): Unit = {
    val docs = Seq("d1\t我爱北京天安门", "d2\t今天天气很好，我爱北京")
    // With has_did, each line is "id\ttext", and the ids come back in line order.
    val raw = DocWordSeg(docs, has_did = true)
    assertEquals(Seq("d1", "d2"), raw.map(_.id))
    assertTrue(raw.head.words.contains("北京"), raw.head.words.toString)
    // With tagged, each word takes the form "word/nature", so the place name carries its nature
    // string.
    assertTrue(DocWordSeg("我爱北京", tagged = true, has_did = false).words.contains("北京/ns"))

    // The second argument is a set of words kept out of the dictionary, and every id in w2id must
    // be distinct.
    val (ds, w2id) = WordIndex(raw, Set("，"))
    assertFalse(w2id.contains("，"))
    assertEquals(w2id.size, w2id.values.toSet.size)
    // Mapping through w2id would throw on a missing word; the first document has no comma, so each
    // of its words has an id.
    assertEquals(raw.head.words.map(w2id), ds.head.words.toSeq)
    assertEquals(ds.head.words.length, ds.head.size)
    val (model_pt, dict_pt) = (path("seg_lda.model"), path("seg_dict.txt"))
    LDA.train(ds, topic_num = 2, max_iter = 5).save(model_pt)
    io.writeMap(dict_pt, w2id)
    // The dict written as "word\tid" lets the inspect runner print segmented words. It must print
    // one line per topic.
    val out = console(TopicInspectRunner.main(Array("--model_pt", model_pt, "--dict_pt", dict_pt, "--topN", "3")))
    assertEquals(2, out.trim.split("\n").length)
    assertTrue(out.contains("北京:"), out)
  }

  @Test def featureIndexMergeSplitAndChoose(): Unit = {
    val a = Seq(new RawPoint("1", Map("x" -> 1.0)), new RawPoint("2", Map("y" -> 2.0)))
    val (vs, dict) = FeatureIndex(a)
    // Names get ids in the order they are met, and "2 1:2.0" is a vector of size 2 with y at index
    // 1.
    assertEquals(Map("x" -> 0, "y" -> 1), dict)
    assertEquals("2 1:2.0", vs(1).toString)
    // A name the dict lacks is dropped, leaving an empty vector of size 2.
    assertEquals("2 ", FeatureIndex(Seq(new RawPoint("3", Map("z" -> 1.0))), dict).head.toString)

    // Points are merged by id: for id 1 the second set adds z and its x = 5.0 replaces 1.0, and id
    // 3 is kept with an empty map.
    val merged = FeatureMerge(a, Seq(new RawPoint("1", Map("x" -> 5.0, "z" -> 3.0)), new RawPoint("3", Map())))
    assertEquals(Map("1" -> Map("x" -> 5.0, "z" -> 3.0), "2" -> Map("y" -> 2.0), "3" -> Map()),
      merged.map(p => (p.id, p.fs)).toMap)

    val lns = (1 to 10).map(_.toString)
    // A fraction of 0.35 of 10 lines gives 3 in the first part, and the two parts together hold
    // every line.
    val (f1, f2) = FileSplit(lns, 0.35)
    assertEquals((3, 7), (f1.size, f2.size))
    assertEquals(lns.toSet, (f1 ++ f2).toSet)

    // Columns are taken in the order given, so indices 2 then 0 give "c", "a".
    assertEquals(Seq(Seq("c", "a")), ColChoose(Seq(Array("a", "b", "c")), Array(2, 0)).map(_.toSeq))
  }
}
