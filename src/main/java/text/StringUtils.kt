/*
 * Null-tolerant checks, plus find and replace with optional case-insensitivity; replacePart
 * replaces every occurrence.
 */
package text

object StringUtils {
    fun isBlank(text: CharSequence?) = text.isNullOrBlank()
    fun isEmpty(text: CharSequence?) = text.isNullOrEmpty()
    fun hasPart(text: String, part: String, ignoreCase: Boolean) = text.contains(part, ignoreCase)
    fun replacePart(text: String, part: String, replacement: String, ignoreCase: Boolean) = text.replace(part, replacement, ignoreCase)
}
