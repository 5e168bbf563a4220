/*
 * Sets the current activity's toolbar title to the playlist's title, and does nothing when there
 * is no activity or no toolbar.
 */
package app.feed

import app.fetch.Playlist
import com.at.BaseApplication

class SetToolbarTitleJob(
    private val station: Playlist,
) {
    fun run() {
        val activity = BaseApplication.activity
        if (activity != null) {
            val title = station.title
            val toolbar = activity.toolbar
            if (toolbar != null) {
                toolbar.setTitle(title)
            }
        }
    }
}
