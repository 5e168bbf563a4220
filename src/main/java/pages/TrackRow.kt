package pages

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a list screen that stands for the screen's tab [index]. */
class TrackRow(view: View, val index: Int) : RecyclerView.ViewHolder(view)
