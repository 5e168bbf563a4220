/*
 * Adapts playlist choices to rows of the autocomplete item layout in white text, bold for kind
 * "p". SearchableItemFilter reads allItems and startsWithMode and writes filteredItems before
 * clearing and refilling this adapter. startsWithMode starts false, so matching is by substring
 * unless it is set.
 */
package app.playlist.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import atradio.app.R

class SearchableItemAdapter(
    private val context: Context,
    resource: Int,
    textViewResourceId: Int,
    val items: ArrayList<PlaylistChoice>
) : ArrayAdapter<PlaylistChoice>(context, resource, textViewResourceId, items) {
    var startsWithMode = false
    /**
     * A copy is kept because clear() and add() during filtering act on items, the list
     * ArrayAdapter holds.
     */
    var allItems = ArrayList(items)
    var filteredItems = ArrayList<PlaylistChoice>()
    private val filter = SearchableItemFilter(this)

    override fun getFilter(): Filter {
        return filter
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        // Inflate your layout for each item in the dropdown
        if (view == null) {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.autocomplete_item, parent, false)
        }
        // Rows come from items, so after filtering, each position maps to a filtered choice.
        val item = items[position]
        view?.apply {
            findViewById<TextView>(R.id.lbl_name)?.apply {
                text = item.title

                // Kind "p" differs only in weight; both branches use white text.
                if (item.kind.isNotEmpty() && item.kind == "p") {
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(Color.WHITE)
                } else {
                    setTypeface(null, Typeface.NORMAL)
                    setTextColor(Color.WHITE)
                }
            }
        }

        return view
    }
}
