/*
 * Holds a cell view and its icon and title subviews, which are looked up once at construction so
 * binding can set them directly.
 */
package home

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class CellViewHolder(
    val view: View,
) : RecyclerView.ViewHolder(view) {
    val icon: AppCompatImageView = view.findViewById(R.id.pri_icon)
    val title: TextView = view.findViewById(R.id.pri_name)
}
