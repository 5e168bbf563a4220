package editing

import androidx.compose.ui.graphics.Color

/** How a text field shows its caret and the background of its selected text. */
class SelectionController(val cursorColor: Color, val highlight: Color)
