package menu

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter

/** appcompat's menu model and the callbacks it reports to. */
typealias MenuModel = MenuBuilder
typealias SubMenuModel = androidx.appcompat.view.menu.SubMenuBuilder
typealias MenuItemModel = android.view.MenuItem
typealias MenuModeCallback = MenuBuilder.Callback
typealias MenuCloseCallback = MenuPresenter.Callback
