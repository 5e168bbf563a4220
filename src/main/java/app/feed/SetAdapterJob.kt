package app.feed

import androidx.recyclerview.widget.a2_2
import app.adapter.TrackAdapter

/**
 * Installs a new TrackAdapter over the owner's current tracks.
 */
class SetAdapterJob(
    private val owner: SearchResultsAdapter,
    private val recycler: a2_2,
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
