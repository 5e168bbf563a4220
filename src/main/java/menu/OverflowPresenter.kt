package menu

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter

/** A toolbar's overflow-menu presenter: the menu it shows, its open sub-menu and its callback. */
interface OverflowPresenter {
    val presentedMenu: MenuBuilder?
    var openSubMenuId: Int
    val callback: MenuPresenter.Callback?
}
