package bda.common.util

/** Measures the time since it was made. */
class Timer {
  private val start = System.currentTimeMillis()

  /** milliseconds since this timer was made */
  def cost(): Long = System.currentTimeMillis() - start
}
