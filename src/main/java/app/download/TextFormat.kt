package app.download

import java.util.Locale

/** Text shown as a name. */
object TextFormat {
    /** [text] with its first letter in upper case. */
    fun capitalize(text: String) = text.replaceFirstChar { it.titlecase(Locale.getDefault()) }
}
