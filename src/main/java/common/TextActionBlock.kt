/*
 * Turns one key press's action into changes of an EditState for a Compose text field. invoke first
 * saves the field's current value to its input history when the action edits text, then clears the
 * cached x of vertical moves unless the action is one, and only then dispatches: moves and
 * selections go to EditState's positions, deletions to deleteTo, copy, cut and paste to the
 * field's clipboard, and undo and redo to the history, whose restored value goes straight to the
 * field's onValueChange rather than through the edit.
 */
package common

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import app.keyinput.ComposeKeyState
import app.keyinput.TextAction
import editing.EditState
import kotlin.jvm.internal.Ref

/**
 * Applies a key's [action] to the edit of one key press of the field [input]. [handled] is
 * cleared when the field does not take the action: a new line or tab in a single-line field.
 */
class TextActionBlock(
    private val action: TextAction,
    private val input: ComposeKeyState,
    private val handled: Ref.BooleanRef,
) : (EditState) -> Unit {
    /**
     * This method only ever writes false into handled; for any action the field takes it leaves
     * whatever value the caller put there.
     */
    override fun invoke(edit: EditState) {
        // The value is saved before the edit so undo can return to it; undo and redo are left out
        // so stepping through the history pushes nothing onto it.
        if (action.editsText && action != TextAction.UNDO && action != TextAction.REDO) {
            input.inputState?.record(input.value)
        }
        // Only moves up and down keep the x that a run of them started at.
        if (action !in listOf(TextAction.UP, TextAction.DOWN, TextAction.SELECT_UP, TextAction.SELECT_DOWN)) {
            // Any other action, such as a left move or a delete, makes the next up or down start
            // again from where the caret is at that point.
            input.selectionState.cachedOffset = null
        }
        when (action) {
            // With a selection, left and right collapse it to its side.
            TextAction.LEFT_CHAR -> edit.moveTo(if (edit.selection.collapsed) edit.prevChar() else edit.selection.min)
            TextAction.RIGHT_CHAR -> edit.moveTo(if (edit.selection.collapsed) edit.nextChar() else edit.selection.max)
            TextAction.LEFT_WORD -> edit.moveTo(edit.prevWord())
            TextAction.RIGHT_WORD -> edit.moveTo(edit.nextWord())
            TextAction.PREV_PARAGRAPH -> edit.moveTo(edit.prevParagraph())
            TextAction.NEXT_PARAGRAPH -> edit.moveTo(edit.nextParagraph())
            TextAction.UP -> edit.moveTo(edit.lineBy(-1))
            TextAction.DOWN -> edit.moveTo(edit.lineBy(1))
            // A page is the whole text, which the field shows entire.
            TextAction.PAGE_UP -> edit.moveTo(0)
            TextAction.PAGE_DOWN -> edit.moveTo(edit.text.length)
            TextAction.LINE_START -> edit.moveTo(edit.lineStart())
            TextAction.LINE_END -> edit.moveTo(edit.lineEnd())
            // The select actions hand the same targets as the moves above to selectTo rather than
            // moveTo.
            TextAction.SELECT_LEFT_CHAR -> edit.selectTo(edit.prevChar())
            TextAction.SELECT_RIGHT_CHAR -> edit.selectTo(edit.nextChar())
            TextAction.SELECT_LEFT_WORD -> edit.selectTo(edit.prevWord())
            TextAction.SELECT_RIGHT_WORD -> edit.selectTo(edit.nextWord())
            TextAction.SELECT_PREV_PARAGRAPH -> edit.selectTo(edit.prevParagraph())
            TextAction.SELECT_NEXT_PARAGRAPH -> edit.selectTo(edit.nextParagraph())
            TextAction.SELECT_UP -> edit.selectTo(edit.lineBy(-1))
            TextAction.SELECT_DOWN -> edit.selectTo(edit.lineBy(1))
            TextAction.SELECT_PAGE_UP -> edit.selectTo(0)
            TextAction.SELECT_PAGE_DOWN -> edit.selectTo(edit.text.length)
            TextAction.SELECT_LINE_START -> edit.selectTo(edit.lineStart())
            TextAction.SELECT_LINE_END -> edit.selectTo(edit.lineEnd())
            TextAction.SELECT_LINE_LEFT -> edit.selectTo(edit.lineLeft())
            TextAction.SELECT_LINE_RIGHT -> edit.selectTo(edit.lineRight())
            TextAction.SELECT_ALL -> edit.selection = TextRange(0, edit.text.length)
            // A TextRange's end can be below its start: after selecting backwards from 5 to 2 the
            // selection is (5, 2), and deselecting leaves the caret at 2.
            TextAction.DESELECT -> edit.moveTo(edit.selection.end)
            TextAction.DELETE_PREV_CHAR -> edit.deleteTo(edit.prevChar())
            TextAction.DELETE_NEXT_CHAR -> edit.deleteTo(edit.nextChar())
            TextAction.DELETE_PREV_WORD -> edit.deleteTo(edit.prevWord())
            TextAction.DELETE_NEXT_WORD -> edit.deleteTo(edit.nextWord())
            TextAction.DELETE_FROM_LINE_START -> edit.deleteTo(edit.lineStart())
            TextAction.DELETE_TO_LINE_END -> edit.deleteTo(edit.lineEnd())
            // Leaving handled false reports the key as not taken by this field, with the text
            // unchanged.
            TextAction.NEW_LINE -> if (input.singleLine) handled.element = false else edit.insert("\n")
            TextAction.TAB -> if (input.singleLine) handled.element = false else edit.insert("\t")
            TextAction.COPY -> if (!edit.selection.collapsed) input.clipboard.setText(AnnotatedString(edit.selectedText()))
            TextAction.CUT -> if (!edit.selection.collapsed) {
                input.clipboard.setText(AnnotatedString(edit.selectedText()))
                // The clipboard is set first, while selectedText still reads the text that is
                // about to be removed.
                edit.deleteTo(edit.selection.end)
            }
            // An empty clipboard gives null and nothing is inserted; only the plain text is
            // pasted, without its styles.
            TextAction.PASTE -> input.clipboard.getText()?.let { edit.insert(it.text) }
            TextAction.UNDO -> input.inputState?.undo(input.value)?.let(input.onValueChange)
            TextAction.REDO -> input.inputState?.redo(input.value)?.let(input.onValueChange)
        }
    }
}
