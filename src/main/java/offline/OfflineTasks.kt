package offline

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import app.database.WriteTransaction
import app.playback.tasks.RefreshQueueTask
import app.playlist.fileName
import app.repository.PlaylistRepository
import com.at.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import app.offline.OfflineListAdapter

/** Offers the playlists to add the offline track at [position] of [adapter] to. */
class AddToPlaylistTask(private val adapter: OfflineListAdapter, lifecycleScope: LifecycleCoroutineScope, private val position: Int, continuation: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = (adapter.context as MainActivity).addTrackToPlaylist(adapter.trackAt(position))
}

/** Adds the offline track at [position] of [adapter] to the playlist [playlistId]; the adapter tells of it. */
class AddToLastPlaylistTask(private val context: Context, private val playlistId: Long, private val adapter: OfflineListAdapter, private val position: Int, continuation: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val track = adapter.trackAt(position)
        WriteTransaction(context) { PlaylistRepository.prepareTrack(it, track) }()
        PlaylistRepository.addTrack(context, track.fileName(), playlistId, track.displayName())
    }
}

/** Stores the queue after an offline track was put next in it. */
fun PlayNextTask(adapter: OfflineListAdapter, continuation: Continuation<Unit>?) = RefreshQueueTask(adapter.context as MainActivity)
