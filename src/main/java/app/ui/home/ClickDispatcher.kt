/*
 * Routes clicks to a shortcut item: kind 0 goes to its image handler, and any other kind goes to
 * its button handler.
 */
package app.ui.home

import android.view.View

class ClickDispatcher(
    val item: ShortcutItem,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0)
            item.onImageClick()
        else
            item.onButtonClick()
    }
}
