package bda.local.preprocess

object ColChoose {
  /**
   * get a data file and cols to be choose
   * @param data: Seq[Array[String]]
   * @param cols: Array[Int]
   * */
  def apply(data: Seq[Array[String]], cols: Array[Int]) = {
    def fun(data: Seq[Array[String]], cols: Array[Int]) = {
      val new_data = new Array[Array[String]](data.size)
      for (indr <- 0 until data.size) {
        val new_cols = new Array[String](cols.size)
        for (indc <- 0 until cols.size) {
          // cols may repeat or reorder columns; an index past a row's length throws
          // ArrayIndexOutOfBoundsException.
          new_cols(indc) = data(indr)(cols(indc))
        }
        new_data(indr) = new_cols
      }
      new_data.toSeq
    }
    fun(data, cols)
  }
}
