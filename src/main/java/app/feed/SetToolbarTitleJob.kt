package app.feed

import app.fetch.Playlist
import com.at.BaseApplication

class SetToolbarTitleJob(
    private val station: Playlist,
) {
    /**
     * Does nothing when there is no current activity or it has no toolbar.
     */
    fun run() {
        val owner = BaseApplication.activity
        if (owner != null) {
            val title = station.title
            val toolbar = owner.toolbar
            if (toolbar != null) {
                toolbar.setTitle(title)
            }
        }
    }
}
