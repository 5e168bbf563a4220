package app.keyinput

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditProcessor
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue

/**
 * What the key handling of a text field ([KeyInputHandler]) works on: the field's [value] and
 * layout, whether it takes edits and new lines, where changes go, and the state kept from one key
 * press to the next ([selectionState], [deadKeyCombiner], the undo steps in [inputState]).
 */
class ComposeKeyState(
    val textState: FieldState,
    val value: TextFieldValue,
    val offsetMapping: OffsetMapping,
    val editable: Boolean,
    val singleLine: Boolean,
    val keyHandler: KeyEventHandler,
    val clipboard: ClipboardManager,
    val inputState: EditHistory?,
    val selectionState: SelectionState,
    val deadKeyCombiner: DeadKeyCombiner,
    val onValueChange: (TextFieldValue) -> Unit,
) {
    /** Applies [commands] to the value as one undo step and hands the result to the field. */
    fun commit(commands: List<EditCommand>) {
        inputState?.record(value)
        onValueChange(EditProcessor().apply { reset(value, null) }.apply(commands))
    }
}

/** The x that a run of moves up and down keeps to; null until the run's first move. */
class SelectionState {
    var cachedOffset: Float? = null
}

/** The accent of the dead key pressed last, to put on the next character typed. */
class DeadKeyCombiner {
    var pendingDeadChar: Int? = null
}

/** The undo and redo steps of a text field. */
class EditHistory {
    /** Set after each key press, so that the next edit starts a new undo step. */
    var dirty = true
    private val undoSteps = ArrayDeque<TextFieldValue>()
    private val redoSteps = ArrayDeque<TextFieldValue>()

    /** Keeps [value], the value before an edit, as an undo step when a new step is due. */
    fun record(value: TextFieldValue) {
        if (!dirty) return
        undoSteps.addLast(value)
        redoSteps.clear()
        dirty = false
    }

    fun undo(current: TextFieldValue) = undoSteps.removeLastOrNull()?.also { redoSteps.addLast(current) }

    fun redo(current: TextFieldValue) = redoSteps.removeLastOrNull()?.also { undoSteps.addLast(current) }
}
