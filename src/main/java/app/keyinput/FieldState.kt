package app.keyinput

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextLayoutResult

/** What a text field keeps of its last layout, for drawing the caret and for moves between lines. */
class FieldState {
    var layoutResult by mutableStateOf<TextLayoutResult?>(null)

    fun layout() = layoutResult
}
