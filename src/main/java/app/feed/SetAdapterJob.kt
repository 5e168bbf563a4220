package app.feed

import androidx.recyclerview.widget.RecyclerView
import app.adapter.TrackAdapter

/**
 * Installs a new TrackAdapter over the owner's current tracks.
 */
class SetAdapterJob(
    private val owner: SearchResultsAdapter,
    private val recycler: RecyclerView.ViewHolder,
) {
    fun run() {
        // Throws ClassCastException unless the recycler is an ItemClickListener.
        val recyclerView = (recycler as ItemClickListener).recyclerView
        val tracks = owner.tracks
        val fragment = owner.fragment
        val adapter = TrackAdapter(fragment, tracks, recyclerView)

        recyclerView.setAdapter(adapter)

    }
}
