/*
 * Turns a Compose key event into an edit on the receiver ComposeKeyState and returns whether the
 * event was consumed. A printable key-down is committed as text. Dead-key accents are held in the
 * state's combiner between calls. Any other key-down goes through keyHandler to a TextAction,
 * which is applied to an EditState; the field's value is updated only if text or selection
 * changed.
 */
package app.keyinput

import android.view.KeyCharacterMap
import android.view.KeyEvent
import common.TextActionBlock
import editing.EditState
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref
import androidx.compose.ui.text.input.CommitTextCommand

class KeyInputHandler(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(keyEvent: Any?): Any? {
        val event = (keyEvent as ComposeKeyEvent).nativeKeyEvent
        val input = receiver as ComposeKeyState
        var handled = true
        val commit: CommitTextCommand? =
            if (event.action == KeyEvent.ACTION_DOWN && !Character.isISOControl(event.unicodeChar)) {
                val combiner = input.deadKeyCombiner
                val unicodeChar = event.unicodeChar
                val codePoint: Int? =
                    if ((unicodeChar and KeyCharacterMap.COMBINING_ACCENT) != 0) {
                        // A dead key: remember its accent and emit nothing yet.
                        combiner.pendingDeadChar = unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
                        null
                    } else {
                        val deadChar = combiner.pendingDeadChar
                        if (deadChar != null) {
                            combiner.pendingDeadChar = null
                            // getDeadChar returns 0 when the accent does not combine with this
                            // character; the plain character is then used and the accent is
                            // dropped.
                            KeyCharacterMap.getDeadChar(deadChar, unicodeChar).takeIf { it != 0 } ?: unicodeChar
                        } else {
                            unicodeChar
                        }
                    }
                if (codePoint != null) {
                    // A newCursorPosition of 1 leaves the cursor just after the inserted text.
                    CommitTextCommand(StringBuilder().appendCodePoint(codePoint).toString(), 1)
                } else {
                    null
                }
            } else {
                null
            }

        val selectionState = input.selectionState
        val editable = input.editable
        var result = false
        if (commit != null) {
            if (editable) {
                input.commit(listOf(commit))
                selectionState.cachedOffset = null
            } else {
                // A read-only field rejects typed text, so the event is reported as not handled.
                handled = false
            }
            result = handled
        } else if (event.action == KeyEvent.ACTION_DOWN) {
            val action = input.keyHandler.actionFor(event)
            // Actions that edit text are dropped for non-editable fields, while navigation and
            // selection still run.
            if (action != null && (!action.editsText || editable)) {
                val keepGoing = Ref.BooleanRef()
                keepGoing.element = true
                val block = TextActionBlock(action, input, keepGoing)
                val layout = input.textState.layout()
                val value = input.value
                val offsetMapping = input.offsetMapping
                val edit = EditState(value, offsetMapping, layout, selectionState)
                block.invoke(edit)
                if (edit.selection != value.selection || edit.text != value.text) {
                    input.onValueChange(value.copy(edit.text, edit.selection))
                }
                // inputState is marked dirty even when the action left text and selection
                // unchanged.
                input.inputState?.dirty = true
                // The result starts true and is whatever keepGoing holds after the block runs.
                result = keepGoing.element
            }
        }
        return result
    }
}
