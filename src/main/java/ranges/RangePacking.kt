package ranges

import com.bumptech.glide.d_2

object RangePacking {
    /** A text range as one Long: [start] in the upper 32 bits, [end] in the lower. */
    fun packRange(start: Int, end: Int) = d_2.packIntPair(start, end)
}
