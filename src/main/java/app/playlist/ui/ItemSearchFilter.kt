/*
 * Filters a FilterableItemAdapter's choices by title, ignoring case in the default locale, as a
 * prefix or a substring match depending on startsWithMode. performFiltering rebuilds the adapter's
 * filteredItems from allItems and returns that list; publishResults copies it, clears the adapter
 * and adds each match back.
 */
package app.playlist.ui

import android.widget.Filter
import java.util.Locale

class ItemSearchFilter(private val adapter: FilterableItemAdapter) :
    Filter() {

    override fun convertResultToString(resultValue: Any): CharSequence {
        // Customizing how the result is displayed in the adapter
        return (resultValue as PlaylistChoice).title
    }

    override fun performFiltering(constraint: CharSequence): FilterResults {
        // Filtering the items based on the constraint text

        adapter.apply {
            // The shared list is cleared on each run, so matches never pile up across queries.
            filteredItems.clear()
            allItems.forEach {
                // E.g. query "ro" matches "Rock" in both modes but "Retro" only when
                // startsWithMode is false; an empty query matches every title.
                if (startsWithMode) {
                    if (it.title.lowercase(Locale.getDefault()).startsWith(constraint.toString().lowercase(Locale.getDefault()))) {
                        filteredItems.add(it)
                    }
                } else {
                    if (it.title.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()))) {
                        filteredItems.add(it)
                    }
                }

            }
        }

        val filterResults = FilterResults()
        // The result is the adapter's own list, not a copy.
        filterResults.values = adapter.filteredItems
        filterResults.count = adapter.filteredItems.size

        return filterResults
    }

    override fun publishResults(constraint: CharSequence, results: FilterResults) {
        // Update the adapter with the filtered items

        val filtered = ArrayList<Any?>(results.values as ArrayList<*>)
        adapter.apply {
            clear()
            for (item in filtered) {
                add(item as PlaylistChoice)
                // Called once for each added item.
                notifyDataSetChanged()
            }
        }
    }
}
