package widgets

import androidx.appcompat.widget.PopupMenu

/** A popup menu's item-click listener, which PopupMenu keeps to itself. */
interface PopupMenuListenerHolder {
    val listener: PopupMenu.OnMenuItemClickListener?
}
