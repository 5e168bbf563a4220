package app.keyinput

import android.view.KeyEvent

/** Maps a key press to the text action it is bound to. */
interface KeyEventHandler {
    /** Null when the key is bound to no action. */
    fun actionFor(event: KeyEvent): TextAction?
}
