/*
 * RecyclerView adapter that shows each string in items as a text row. Every bound row gets an
 * ItemClickListener built from this adapter, the list and the row position.
 */
package app.browser

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class StringListAdapter : RecyclerView.Adapter<ViewHolder>() {
    val items = ArrayList<String>()
    /**
     * Defaults to NoOpStringConsumer instead of null, so the property always holds a callable
     * handler.
     */
    var onItemClick: (String) -> Unit = NoOpStringConsumer

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val textView = holder.textView
        textView.text = items[position]
        if (items.size > position) {
            textView.setOnClickListener(ItemClickListener(this, items, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.horizontal_list_view_simple_item, parent, false)
        return ViewHolder(view)
    }
}
