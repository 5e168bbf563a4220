package collections

object CollectionUtils {
    /** The items of [first] followed by those of [second]. */
    fun <T> concat(first: List<T>, second: List<T>) = first + second
}
