package ranges

import com.bumptech.glide.CommonHelpers

object RangePacking {
    /** A text range as one Long: [start] in the upper 32 bits, [end] in the lower. */
    fun packRange(start: Int, end: Int) = CommonHelpers.packIntPair(start, end)
}
