package util

import android.content.Intent
import app.database.DatabaseFiles
import app.database.DatabaseHelper
import app.fetch.Playlist
import app.playback.tasks.PlaybackController
import app.playback.tasks.pickRandomTrack
import app.playlist.loadQueue
import com.at.BaseApplication
import com.at.player.PlayerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Starts the playback service when the main screen opens, and takes up the queue saved when the app last stopped, its covers shown. */
object Startup {
    fun run() {
        val context = BaseApplication.appContext ?: return
        context.startService(Intent(context, PlayerService::class.java))
        CoroutineScope(Dispatchers.Main).launch {
            val queue = Playlist(withContext(DatabaseFiles.executor) { DatabaseHelper.databaseFor(context).readableDatabase.loadQueue() })
            pickRandomTrack(queue)
            // A queue taken up is the player's cover pages too
            if (PlaybackController.currentPlaylist === queue) BaseApplication.mainActivity?.loadPlaylist(queue)
        }
    }
}
