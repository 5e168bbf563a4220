/*
 * Runs on the main thread when BuildGenreListJob calls it, and replaces the list's adapter with
 * one built from the owner's fragment and current tracks.
 */
package app.feed

import androidx.recyclerview.widget.RecyclerView
import results.SearchRowAdapter

/**
 * Installs a new SearchRowAdapter over the owner's current tracks.
 */
class SetAdapterJob(
    private val owner: SearchResultsAdapter,
    private val recycler: RecyclerView.ViewHolder,
) {
    fun run() {
        // The cast throws if the holder is not an ItemClickListener.
        val recyclerView = (recycler as ItemClickListener).recyclerView
        val tracks = owner.tracks
        val fragment = owner.fragment
        val adapter = SearchRowAdapter(fragment, tracks, recyclerView)

        recyclerView.setAdapter(adapter)

    }
}
