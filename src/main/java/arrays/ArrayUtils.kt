package arrays

object ArrayUtils {
    /** The items of [array] from [from] up to [to] (exclusive), cut to its size: empty past its end. */
    fun <T> slice(from: Int, to: Int, array: Array<T>): Array<T> {
        val start = from.coerceIn(0, array.size)
        return array.copyOfRange(start, to.coerceIn(start, array.size))
    }
}
