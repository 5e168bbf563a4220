/*
 * True for null, empty or whitespace-only text.
 */
package strings

object StringUtils {
    fun isBlank(text: CharSequence?) = text.isNullOrBlank()
}
