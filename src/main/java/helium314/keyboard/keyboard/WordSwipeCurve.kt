package helium314.keyboard.keyboard

object WordSwipeCurve {

  // step widths for the first boundaries; later steps are 20 each
  val leftSteps = intArrayOf(24, 56, 44, 36, 30, 25)

  /** Cumulative offset of the boundary after [index] steps; non-positive indices scale by 24. */
  fun boundary(index: Int): Int {
    // For example, boundary(-2) is -48, boundary(3) is 124, and boundary(8) is 215 + 20 + 20 =
    // 255.
    if (index <= 0) return index * 24
    var sum = 0
    for (k in 0 until index) sum += when {
      k < leftSteps.size -> leftSteps[k]
      else -> 20
    }
    return sum
  }
}
