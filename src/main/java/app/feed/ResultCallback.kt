/*
 * Action source that uses a loaded playlist according to adapterType: type 0 moves it into the
 * playlist for the track held in sourceData; any other type fetches a labelled list, then sets the
 * toolbar title.
 */
package app.feed

import com.at.MainActivity
import app.artist.Track
import app.fetch.ActionSource
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import app.playback.ListFetchTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResultCallback(
    private val activity: MainActivity,
    private val sourceData: Any?,
    private val adapterType: Int
) : ActionSource {
    override suspend fun execute(playlist: Playlist) {
        if (adapterType == 0) {
            PlaylistUtils.moveToPlaylist(activity, playlist, sourceData as Track?)
        } else {
            // Here sourceData must be a list whose second element is the label; a null or shorter
            // list throws.
            val dataList = sourceData as List<*>?
            val label = dataList!![1] as String?
            ListFetchTask(activity, playlist, label.orEmpty(), "")()
            withContext(Dispatchers.Main) {
                SetToolbarTitleJob(playlist).run()
            }
        }
    }
}
