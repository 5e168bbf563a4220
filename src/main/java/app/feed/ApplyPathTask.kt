package app.feed

import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.fetch.ActionSource
import app.fetch.Playlist
import app.playback.ListFetchTask

class ApplyPathTask(
    private val activity: MainActivity,
    private val folder: String,
    private val file: String
) : ActionSource {
    override suspend fun execute(playlist: Playlist) {
        // execute suspends until ListFetchTask returns on the IO dispatcher, so callers see the
        // finished playlist.
        withContext(Dispatchers.IO) {
            ListFetchTask(activity, playlist, folder, file).invoke()
        }
    }
}
