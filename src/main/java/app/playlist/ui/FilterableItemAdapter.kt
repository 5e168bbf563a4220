/*
 * Adapts playlist choices to rows of the autocomplete item layout, styling kind "p" bold and
 * orange and the rest by theme. ItemSearchFilter reads allItems and startsWithMode and writes
 * filteredItems, then clears and refills this adapter. allItems is a copy taken at construction,
 * so clearing the shown rows leaves the full set available for the next query.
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
import com.at.components.options.Options

class FilterableItemAdapter(
    private val context: Context,
    resource: Int,
    val items: ArrayList<PlaylistChoice>,
    val startsWithMode: Boolean
) : ArrayAdapter<PlaylistChoice>(
    context,
    android.R.layout.simple_list_item_1,
    resource,
    items
) {
    /**
     * A separate copy: clear() and add() during filtering change items itself, the list
     * ArrayAdapter holds, so this keeps the unfiltered set.
     */
    var allItems = ArrayList(items)
    var filteredItems = ArrayList<PlaylistChoice>()
    private val filter = ItemSearchFilter(this)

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
        // Reads from items, the list being shown, so after filtering, positions follow the
        // filtered rows.
        val item = items[position]
        view?.apply {
            findViewById<TextView>(R.id.lbl_name)?.apply {
                text = item.title

                // Only kind "p" is bold and orange; other rows are normal weight, black when
                // Options.light is set and white otherwise.
                if (item.kind.isNotEmpty() && item.kind == "p") {
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(0xFFFF5722.toInt())
                } else {
                    setTypeface(null, Typeface.NORMAL)
                    setTextColor(if (Options.light) Color.BLACK else Color.WHITE)
                }
            }
        }

        return view
    }
}
