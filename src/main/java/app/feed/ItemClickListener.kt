package app.feed

import androidx.recyclerview.widget.RecyclerView

/** A row of a list screen that is itself a list, such as a genre page's entries. */
open class ItemClickListener(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView)
