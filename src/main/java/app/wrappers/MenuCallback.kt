package app.wrappers

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder

/** A menu's callback (appcompat's MenuBuilder.Callback): told when an item is clicked and when the menu changes. */
interface MenuCallback {
    fun onMenuChanged(menu: MenuBuilder)

    fun onMenuItemClick(menu: MenuBuilder, item: MenuItem): Boolean
}
