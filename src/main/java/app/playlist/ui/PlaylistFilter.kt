package app.playlist.ui

import android.widget.Filter
import app.fetch.Playlist
import java.util.Locale

class PlaylistFilter(private val adapter: PlaylistNameAdapter) :
	Filter() {

	/**
	 * The playlist name is what gets written into the text field when a result is chosen.
	 */
	override fun convertResultToString(resultValue: Any): CharSequence {
		// Customizing how the result is displayed in the adapter
		return (resultValue as Playlist).name
	}

	override fun performFiltering(constraint: CharSequence): FilterResults {
		// Filtering the items based on the constraint text

		val filteredItems = adapter.run {
			// The adapter's list is emptied and refilled, and a copy of it becomes the result
			// values.
			this.filteredItems.clear()
			this.filteredItems.apply {
				allItems.forEach {
					// Substring match ignoring case under the default locale. An empty constraint
					// keeps every playlist.
					if (it.name.lowercase(Locale.getDefault())
                            .contains(constraint.toString().lowercase(Locale.getDefault()))
					) {
						add(it)
					}
				}
			}
		}

		val filterResults = FilterResults()
		filterResults.values = ArrayList(filteredItems)
		filterResults.count = filteredItems.size

		return filterResults
	}

	override fun publishResults(constraint: CharSequence, results: FilterResults) {
		// Update the adapter with the filtered items

		val playlists = results.values as ArrayList<Playlist>
		adapter.apply {
			clear()
			// This runs once per added item, so an empty result never reaches it.
			for (item in playlists) {
				add(item)
				notifyDataSetChanged()
			}
		}
	}
}
