package bda.local.evaluate

private[evaluate] trait Ranking {
  /**
   * @param tys sequence of (t, y)
   * @return a sequence of label
   */
  def getTopN(tys: Seq[(Int, Double)], topN: Int): Seq[Int] = {
    // Highest score comes first; sortBy is stable, so tied scores keep their input order.
    tys.sortBy(-_._2).map(_._1).take(topN)
  }
}

object RelevanceRanking extends Ranking {
  /**
   * Calculate Mean Average Precision (MAP)
   * @param tys sequence of (t, y)
   * @param topN only calculate topN records
   * @return MAP score
   */
  def MAP(tys: Seq[(Int, Double)], topN: Int): Double = {
    val ranked_labels = getTopN(tys, topN)
    MAP(ranked_labels)
  }

  /**
   * Divides by the list length, not by the number of relevant items: labels [1,0,1] give (1 +
   * 2/3)/3 ≈ 0.556.
   */
  def MAP(ranked_labels: Seq[Int]): Double = {
    var right = 0
    ranked_labels.zipWithIndex.map {
      case (t, i) =>
        if (t == 1) {
          right += 1
          right.toDouble / (i + 1)
        } else {
          0.0
        }
    }.sum / ranked_labels.size
  }

  def precisonAtN(tys: Seq[(Int, Double)], topN: Int): Double = {
    val ranked_labels = getTopN(tys, topN)
    precisonAtN(ranked_labels)
  }

  def precisonAtN(ts: Seq[Int]): Double = ts.count(_ == 1).toDouble / ts.size
}

object GradeRanking extends Ranking {
 /**
   * Calculate Normalized Discounted Cumulative Gain (NDCG)
   * @param tys sequence of (t, y)
   * @param topN only calculate topN records
   * @param maxGrade maximum grade of t
   * @return NDCG score
   */
  def NDCG(tys: Seq[(Int, Double)], topN: Int, maxGrade: Int): Double = {
    val ranked_labels = getTopN(tys, topN)
    NDCG(ranked_labels, maxGrade)
  }
  def NDCG(ranked_labels: Seq[Int], maxGrade: Int): Double = {
    def log2(v: Double) = {
      math.log(v) / math.log(2.0)
    }
    // i is the 1-based position, so the top position is divided by log2(2) = 1.
    def scorePosition(i: Int, t: Int): Double = {
      (math.pow(2.0, t) - 1.0) / log2(i + 1)
    }
    // ideal DCG: every one of the p positions holds the maximum grade
    def IDCG(p: Int) = {
      1.to(p).map { i =>
        scorePosition(i, maxGrade)
      }.sum
    }
    val a = ranked_labels.zipWithIndex.map {
      case (t, i) => scorePosition(i + 1, t)
    }.sum
    // The ideal assumes maxGrade at every position, so even a perfect ranking scores below 1
    // unless all grades equal maxGrade.
    val b = IDCG(ranked_labels.size)
    a / b
  }
}
