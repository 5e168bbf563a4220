/*
 * Holds a feed cell's root view and its icon and name views, found once at creation for reuse on
 * each bind.
 */
package app.home2

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val icon: AppCompatImageView = view.findViewById(R.id.tfi_icon)
    val nameView: TextView = view.findViewById(R.id.tfi_name)
}
