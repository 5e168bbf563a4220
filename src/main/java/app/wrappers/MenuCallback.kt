package app.wrappers

import android.view.MenuItem
import menu.MenuModel

/** A menu's callback (appcompat's MenuBuilder.Callback): told when an item is clicked and when the menu changes. */
interface MenuCallback {
    fun onMenuChanged(menu: MenuModel)

    fun onMenuItemClick(menu: MenuModel, item: MenuItem): Boolean
}
