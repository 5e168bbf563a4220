/*
 * Holds a theme cell's name and background views, found once per holder so each bind reuses them.
 */
package themes

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class ThemeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = this.itemView.findViewById(R.id.name_theme)
    val backgroundView: ImageView = this.itemView.findViewById(R.id.themeBackgraund)
}
