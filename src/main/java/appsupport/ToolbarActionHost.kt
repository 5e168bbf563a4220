package appsupport

import android.view.Window
import androidx.appcompat.widget.DecorToolbar

/** A toolbar action bar: its toolbar and the window callback its menus report to. */
interface ToolbarActionHost {
    val decor: DecorToolbar
    val windowCallback: Window.Callback
}
