package app.repository

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import app.artist.Track
import app.database.DatabaseHelper
import app.download.ApiUrls
import app.download.GenreInfo
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import app.playback.ListFetchTask
import app.playlist.fileName
import app.playlist.insertTracks
import app.playlist.loadTracks
import com.at.BaseApplication
import com.at.components.options.Options

/**
 * The lists kept in the app's database (tables playlist and playlist_track): the user's playlists
 * under their titles (stored with byUser true; only these are listed as playlists), and the copies
 * of fetched lists (search results, genres, feeds) under the address or query they were fetched for.
 * A list that is not stored comes back empty with id -1, for its screen to fill and store with
 * [writePlaylist].
 */
object PlaylistRepository {
    val instance get() = this

    /** The id of the bookmarks list once known, else -1. */
    var defaultPlaylistId = -1L

    /** The list stored under [key], of the kind [type], with its tracks. */
    fun loadPlaylist(context: Context, key: String, type: Int = 0): Playlist {
        val db = DatabaseHelper.databaseFor(context).readableDatabase
        val id = findPlaylist(db, key)
        return Playlist(if (id == -1L) emptyList() else db.loadTracks(id)).apply {
            this.id = id
            title = key
            url = key
            loadMode = type
        }
    }

    fun fetchPlaylist(context: Context, key: String, type: Int = 0) = loadPlaylist(context, key, type)

    fun load(context: Context, query: String, type: Int) = loadPlaylist(context, query, type)

    /**
     * The results of the search [query] of the kind [type], stored under their address: for the tracks
     * and artists chips' kinds (120, 121) the one the chip set (BaseApplication.searchUrl), else the
     * backend's search; fetched when not stored.
     */
    suspend fun search(context: Context, query: String, type: Int): Playlist {
        val address = (if (type == 120 || type == 121) BaseApplication.searchUrl else "").ifEmpty { ApiUrls.searchUrl.value } + Uri.encode(query)
        return loadPlaylist(context, address, type).apply {
            updateSearchTerm(query)
            if (isEmpty()) ListFetchTask(context, this, address, "")()
        }
    }

    /** The page of the genre [genreCode]: its list (GenreInfo.url) under its name, with its entries (genreId). */
    fun loadCategory(context: Context, genreCode: String, mode: Int) = GenreInfo(genreCode).let { genre ->
        loadPlaylist(context, genre.url, mode).apply {
            title = context.getString(genre.nameRes)
            genreId = genreCode
        }
    }

    /** The id of the list of the kind [type] the app keeps itself (17: bookmarks), made when missing. */
    fun fetchDefaultId(context: Context, type: Int): Long {
        val id = listId(context, "default_$type")
        if (type == 17) defaultPlaylistId = id
        return id
    }

    /** The id of the list named [name] that the app keeps itself, made when missing. */
    fun listId(context: Context, name: String): Long {
        val db = DatabaseHelper.databaseFor(context).writableDatabase
        return findPlaylist(db, name).takeIf { it != -1L } ?: insertPlaylist(db, name)
    }

    /** Appends [track], as it starts playing, to the listening history: the list "history" (PlaylistUtils.tabKeys[6]). */
    fun addToHistory(context: Context, track: Track) {
        prepareTrack(DatabaseHelper.databaseFor(context).writableDatabase, track)
        addTrack(context, track.fileName(), listId(context, PlaylistUtils.tabKeys[6]), track.displayName())
    }

    /** Stores [playlist] as a new list, one of the user's playlists when [byUser], and gives it its id. */
    fun insert(db: SQLiteDatabase, playlist: Playlist, byUser: Boolean = false) {
        playlist.id = insertPlaylist(db, key(playlist), byUser)
    }

    /** Stores the tracks of [playlist], in place of the stored ones when [replace]. */
    @Suppress("UNUSED_PARAMETER")
    fun saveTracks(context: Context, db: SQLiteDatabase, playlist: Playlist, replace: Boolean) =
        writeTracks(db, playlist, replace)

    /** Stores [playlist] and its tracks, as a new list while it has no id (one of the user's playlists when [byUser]). */
    fun writePlaylist(db: SQLiteDatabase, playlist: Playlist, byUser: Boolean = false) {
        if (playlist.id == -1L) insert(db, playlist, byUser)
        writeTracks(db, playlist, true)
    }

    /** Makes sure [track] has its row in the track table. */
    fun prepareTrack(db: SQLiteDatabase, track: Track) = db.insertTracks(listOf(track))

    /** Makes the user's playlist called [name]; [firstTitle] names the track it is made for, [type] its kind. */
    @Suppress("UNUSED_PARAMETER")
    fun insertPlaylist(db: SQLiteDatabase, name: String, firstTitle: String?, type: Int) = insertPlaylist(db, name, true)

    /** The playlist made last becomes the one "add to last playlist" adds to. */
    fun finishTransaction(db: SQLiteDatabase) {
        db.rawQuery("select id, name from playlist where id = (select seq from sqlite_sequence where name = 'playlist')", null).use {
            if (it.moveToFirst()) {
                Options.lastModifiedPlaylistId = it.getLong(0)
                Options.lastModifiedPlaylistName = it.getString(1) ?: ""
            }
        }
    }

    /** Appends the stored track [trackKey] to the playlist [playlistId]. */
    @Suppress("UNUSED_PARAMETER")
    fun addTrack(context: Context, trackKey: String, playlistId: Long, title: String) {
        val db = DatabaseHelper.databaseFor(context).writableDatabase
        db.execSQL(
            """insert into playlist_track (playlist_id, track_id, position) select ?, t.id,
                (select count(*) from playlist_track where playlist_id = ?) from track t where t.file_name = ?""",
            arrayOf<Any>(playlistId, playlistId, trackKey)
        )
    }

    /** Takes the track [trackKey] out of the playlist [playlistId]. */
    fun removeTrack(db: SQLiteDatabase, trackKey: String, playlistId: Long) {
        db.execSQL(
            "delete from playlist_track where playlist_id = ? and track_id in (select id from track where file_name = ?)",
            arrayOf<Any>(playlistId, trackKey)
        )
    }

    private fun key(playlist: Playlist) = playlist.url.ifEmpty { playlist.title }

    private fun findPlaylist(db: SQLiteDatabase, key: String) =
        db.rawQuery("select id from playlist where name = ?", arrayOf(key)).use { if (it.moveToFirst()) it.getLong(0) else -1L }

    private fun insertPlaylist(db: SQLiteDatabase, name: String, byUser: Boolean = false): Long {
        val values = ContentValues()
        values.put("name", name)
        values.put("by_user", if (byUser) 1 else 0)
        return db.insert("playlist", null, values)
    }

    private fun writeTracks(db: SQLiteDatabase, playlist: Playlist, replace: Boolean) {
        db.insertTracks(playlist.tracks)
        val start = if (replace) {
            db.delete("playlist_track", "playlist_id = ?", arrayOf(playlist.id.toString()))
            0
        } else {
            db.rawQuery("select count(*) from playlist_track where playlist_id = ?", arrayOf(playlist.id.toString()))
                .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        }
        playlist.tracks.forEachIndexed { index, track ->
            db.execSQL(
                "insert into playlist_track (playlist_id, track_id, position) select ?, id, ? from track where file_name = ?",
                arrayOf<Any>(playlist.id, start + index, track.fileName())
            )
        }
    }
}
