package tools

import android.view.Menu

object MenuUtils {
    /** Shows the items [ids] of [menu]; ids it lacks are skipped. */
    fun showItems(menu: Menu, ids: Array<Int>) {
        for (id in ids) menu.findItem(id)?.isVisible = true
    }
}
