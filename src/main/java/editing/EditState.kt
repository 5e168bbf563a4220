package editing

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.ResolvedTextDirection
import app.keyinput.SelectionState
import java.text.BreakIterator

/**
 * One key press's edit of a text field: the [text] and [selection] it starts from, changed by the
 * key's action. Offsets are in the field's text; [layout], when known, is of the text as shown,
 * which [offsetMapping] maps to. Without a layout, lines are taken as paragraphs.
 */
class EditState(
    value: TextFieldValue,
    private val offsetMapping: OffsetMapping,
    private val layout: TextLayoutResult?,
    private val selectionState: SelectionState,
) {
    var text = value.text
    var selection = value.selection
    private val caret get() = selection.end
    private val words by lazy { BreakIterator.getWordInstance().apply { setText(text) } }

    fun prevChar() = if (caret == 0) 0 else text.offsetByCodePoints(caret, -1)
    fun nextChar() = if (caret == text.length) caret else text.offsetByCodePoints(caret, 1)
    fun prevWord() = words.preceding(caret).coerceAtLeast(0)
    fun nextWord() = words.following(caret).let { if (it == BreakIterator.DONE) text.length else it }
    fun prevParagraph() = text.lastIndexOf('\n', caret - 2) + 1
    fun nextParagraph() = text.indexOf('\n', caret + 1).let { if (it < 0) text.length else it }

    private fun shownLine() = layout?.getLineForOffset(offsetMapping.originalToTransformed(caret))

    fun lineStart() = shownLine()?.let { offsetMapping.transformedToOriginal(layout!!.getLineStart(it)) }
        ?: (text.lastIndexOf('\n', caret - 1) + 1)

    fun lineEnd() = shownLine()?.let { offsetMapping.transformedToOriginal(layout!!.getLineEnd(it, true)) }
        ?: text.indexOf('\n', caret).let { if (it < 0) text.length else it }

    /** The start of the line on its left side: its end in right-to-left text. */
    fun lineLeft() = if (shownLine()?.let { layout!!.getParagraphDirection(it) } == ResolvedTextDirection.Rtl) lineEnd() else lineStart()
    fun lineRight() = if (lineLeft() == lineStart()) lineEnd() else lineStart()

    /**
     * The offset [lines] lines below the caret (above when negative), at the x where the run of
     * such moves began; the start or end of the text past the first or last line.
     */
    fun lineBy(lines: Int): Int {
        val layout = layout ?: return if (lines < 0) prevParagraph() else nextParagraph()
        val shown = offsetMapping.originalToTransformed(caret)
        val line = layout.getLineForOffset(shown) + lines
        if (line < 0) return 0
        if (line >= layout.lineCount) return text.length
        val x = selectionState.cachedOffset ?: layout.getCursorRect(shown).left.also { selectionState.cachedOffset = it }
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2
        return offsetMapping.transformedToOriginal(layout.getOffsetForPosition(Offset(x, y)))
    }

    fun selectedText() = text.substring(selection.min, selection.max)

    fun moveTo(offset: Int) {
        selection = TextRange(offset)
    }

    /** Moves the caret end of the selection, keeping where it started. */
    fun selectTo(offset: Int) {
        selection = TextRange(selection.start, offset)
    }

    /** Deletes the selection, or with none the text between the caret and [offset]. */
    fun deleteTo(offset: Int) {
        val range = if (selection.collapsed) TextRange(minOf(caret, offset), maxOf(caret, offset)) else selection
        text = text.removeRange(range.min, range.max)
        selection = TextRange(range.min)
    }

    /** Puts [insert] in place of the selection, with the caret after it. */
    fun insert(insert: String) {
        text = text.replaceRange(selection.min, selection.max, insert)
        selection = TextRange(selection.min + insert.length)
    }
}
