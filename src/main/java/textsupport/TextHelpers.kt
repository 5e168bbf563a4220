package textsupport

import androidx.compose.ui.geometry.Offset
import java.text.BreakIterator

object TextHelpers {
    /** The first word boundary after [offset] in [text], or its end. */
    fun followingBoundary(offset: Int, text: String) =
        words(text).following(offset).let { if (it == BreakIterator.DONE) text.length else it }

    /** The last word boundary before [offset] in [text], or 0. */
    fun precedingBoundary(offset: Int, text: String) =
        words(text).preceding(offset).let { if (it == BreakIterator.DONE) 0 else it }

    /** The point ([x], [y]) packed as an Offset's value. */
    fun offsetOf(x: Float, y: Float) = Offset(x, y).packedValue

    private fun words(text: String) = BreakIterator.getWordInstance().apply { setText(text) }
}
