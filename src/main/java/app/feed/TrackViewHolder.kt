package app.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A track row of a results list, with the views a download shows its progress and result in. */
open class TrackViewHolder(itemView: View, val progressView: View?, val statusView: View?) : RecyclerView.ViewHolder(itemView)
