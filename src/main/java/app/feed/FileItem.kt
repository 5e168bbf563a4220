package app.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row with two buttons in one place, [primaryView] or [secondaryView], that give way to
 * [spinner] while its item loads; a locked row keeps the spinner.
 */
open class FileItem(itemView: View, val primaryView: View, val secondaryView: View, val spinner: View) : RecyclerView.ViewHolder(itemView) {
    var isLocked = false
}
