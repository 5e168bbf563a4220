package textlayout

/** Ends of a text range packed in a Long as ranges.RangePacking packs it: start high, end low. */
object TextRangeOps {
    fun start(range: Long) = (range shr 32).toInt()

    fun end(range: Long) = range.toInt()
}
