package util

import android.content.Intent
import app.database.DatabaseFiles
import app.database.DatabaseHelper
import app.fetch.Playlist
import app.playback.tasks.pickRandomTrack
import app.playlist.loadQueue
import com.at.BaseApplication
import com.at.player.PlayerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Starts the playback service when the main screen opens, and takes up the queue saved when the app last stopped. */
object Startup {
    fun run() {
        val context = BaseApplication.appContext ?: return
        context.startService(Intent(context, PlayerService::class.java))
        CoroutineScope(Dispatchers.Main).launch {
            pickRandomTrack(Playlist(withContext(DatabaseFiles.executor) { DatabaseHelper.databaseFor(context).readableDatabase.loadQueue() }))
        }
    }
}
