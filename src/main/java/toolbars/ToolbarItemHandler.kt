package toolbars

import androidx.appcompat.widget.Toolbar
import app.wrappers.MenuCallback
import androidx.core.view.MenuProvider

/** What an action menu view or a toolbar keeps to itself of its menu: the menu's callback and the item-click listener. */
interface MenuCallbacks {
    val menuCallback: MenuCallback?
    val itemListener: Any?
}

/** A toolbar's handler of its menu view's clicks: the toolbar, with the menu providers added to it. */
interface ToolbarItemHandler : MenuCallbacks {
    val toolbar: Toolbar
    val contributors: List<MenuProvider>
}
