package menu

import android.os.Handler
import androidx.appcompat.view.menu.MenuBuilder

/** A popup that shows a menu and its open sub-menus side by side. */
interface CascadingPopup {
    /** Runs the delayed sub-menu openings; each is posted with its menu as token. */
    val handler: Handler
    val shownMenus: List<ShownMenu>
}

/** One menu shown by a [CascadingPopup]. */
interface ShownMenu {
    val menu: MenuBuilder
}
