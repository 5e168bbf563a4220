/*
 * Runs LoadPlaylistBlock for the named playlist on the database executor. It posts
 * PlaylistLoadedEvent only after the block has returned.
 */
package app.playlist

import app.database.DatabaseFiles
import app.database.LoadPlaylistBlock
import app.database.TransactionAction
import app.playlist.ui.PlaylistUiEvent
import com.at.MainActivity
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun loadPlaylist(
    activity: MainActivity,
    data: PlaylistUiEvent
) {

    withContext(DatabaseFiles.executor) {
        TransactionAction(activity, LoadPlaylistBlock(data.name))()
    }

    EventBus.getDefault().post(PlaylistLoadedEvent())

}
