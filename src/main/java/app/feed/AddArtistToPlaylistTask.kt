package app.feed

import app.artist.Track
import app.database.TransactionAction
import app.fetch.PlaylistUtils
import app.repository.PlaylistRepository
import com.at.BaseApplication
import kotlinx.coroutines.CoroutineScope
import loaders.TracksFetchBlock

/** Stores, as a playlist of its own named [name], the tracks the keyword search finds for [name]: by default the artist of a track. */
open class AddArtistToPlaylistTask(private val name: String) : suspend (CoroutineScope) -> Unit {
    constructor(track: Track) : this(track.artist.ifBlank { track.author })

    override suspend fun invoke(scope: CoroutineScope) {
        val activity = BaseApplication.mainActivity ?: return
        if (name.isBlank()) return
        val playlist = TracksFetchBlock(1, name).run()
        playlist.title = name
        playlist.query = name
        TransactionAction(activity) { db ->
            PlaylistRepository.insert(db, playlist, true)
            PlaylistRepository.saveTracks(activity, db, playlist, true)
        }()
        PlaylistUtils.showAddedToast(name)
    }
}
