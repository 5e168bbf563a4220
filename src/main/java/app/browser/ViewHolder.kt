package app.browser

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A cell of StringListAdapter: its view is a single text. */
class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textView = view as TextView
}
