package bda.local.preprocess
import scala.util.Random

object FileSplit {
  /**
   * split doc as rate
   * @param f: data be split
   * @param rate: rate to be split
   * @return: (f1, f2)
   * */
  def apply(f: Seq[String], rate: Double) = {
    val f_len = f.size
    // Truncates, e.g. 10 lines at rate 0.35 give 3 and 7.
    val f1_len = (f_len * rate).toInt
    val f2_len = f.size - f1_len
    val f1 = new Array[String](f1_len)
    val f2 = new Array[String](f2_len)

    for(ind1 <- 0 until f1_len)
      f1(ind1) = f(ind1)
    // reservoir sampling: each later line may replace one in f1
    for(ind2 <- 0 until f2_len){
      f2(ind2) = f(f1_len + ind2)
      // Each line ends up in f1 with probability f1_len / f_len. If f1_len is 0, nothing is ever
      // swapped.
      val rand = Random.nextInt(f1_len + ind2 + 1)
      if(rand < f1_len)
        swap(f1, f2, rand, ind2)
    }

    (f1.toSeq, f2.toSeq)
  }

  private def swap(f1: Array[String], f2: Array[String],
           id1:Int, id2:Int): Unit ={
    val str = f1(id1)
    f1(id1) = f2(id2)
    f2(id2) = str
  }
}
