package menu

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder

/**
 * Runs when the pointer has rested on a menu item: the menu shown after the hovered one is
 * closed, and the item's sub-menu opens if it has an enabled one.
 */
class HoverOpenTask(
    owner: Any,
    private val next: ShownMenu?,
    private val item: MenuItem,
    private val menu: MenuBuilder,
    kind: Int,
) : Runnable {
    override fun run() {
        next?.menu?.close(false)
        // Flag 4 keeps the hovered menu open while its sub-menu shows.
        if (item.isEnabled && item.hasSubMenu()) menu.performItemAction(item, 4)
    }
}
