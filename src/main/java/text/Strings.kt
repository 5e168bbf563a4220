package text

/** Joins strings in order. */
object Strings {
    fun concat(vararg parts: String) = parts.joinToString("")
}
