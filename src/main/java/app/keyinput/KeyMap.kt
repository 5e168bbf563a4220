/*
 * Names the Android key codes that the text key bindings use, so the bindings refer to these
 * constants and not to raw KeyEvent codes. Copy has three keys (C, INSERT and COPY), while cut and
 * paste each have two.
 */
package app.keyinput

import android.view.KeyEvent

/** The key codes the text key bindings of [EventDispatcher] are made of. */
object KeyMap {
    const val LEFT = KeyEvent.KEYCODE_DPAD_LEFT
    const val RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT
    const val UP = KeyEvent.KEYCODE_DPAD_UP
    const val DOWN = KeyEvent.KEYCODE_DPAD_DOWN
    const val PAGE_UP = KeyEvent.KEYCODE_PAGE_UP
    const val PAGE_DOWN = KeyEvent.KEYCODE_PAGE_DOWN
    const val MOVE_HOME = KeyEvent.KEYCODE_MOVE_HOME
    const val MOVE_END = KeyEvent.KEYCODE_MOVE_END
    const val ENTER = KeyEvent.KEYCODE_ENTER
    const val TAB = KeyEvent.KEYCODE_TAB
    /**
     * DEL is Android's code for the backspace key, and FORWARD_DEL is its code for the delete key.
     */
    const val BACKSPACE = KeyEvent.KEYCODE_DEL
    const val DELETE = KeyEvent.KEYCODE_FORWARD_DEL
    /**
     * The letter codes here carry no modifier state; each is only the key's code.
     */
    const val DELETE_PREV_ALT = KeyEvent.KEYCODE_H
    const val DESELECT = KeyEvent.KEYCODE_BACKSLASH
    const val SELECT_ALL = KeyEvent.KEYCODE_A
    const val COPY = KeyEvent.KEYCODE_C
    const val COPY_ALT = KeyEvent.KEYCODE_INSERT
    const val COPY_ALT2 = KeyEvent.KEYCODE_COPY
    const val CUT = KeyEvent.KEYCODE_X
    const val CUT_ALT = KeyEvent.KEYCODE_CUT
    const val PASTE = KeyEvent.KEYCODE_V
    const val PASTE_ALT = KeyEvent.KEYCODE_PASTE
    const val UNDO = KeyEvent.KEYCODE_Z
    const val REDO = KeyEvent.KEYCODE_Y
}
