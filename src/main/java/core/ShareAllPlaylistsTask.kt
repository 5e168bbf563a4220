package core

import app.database.DatabaseHelper
import app.download.AppUtils
import app.fetch.Playlist
import app.search.PlaylistFileWriter
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes every playlist of the user's to one share file each (with full track records) and offers them to share, one after another. */
fun ShareAllPlaylistsTask(activity: MainActivity): suspend CoroutineScope.() -> Unit = {
    val db = DatabaseHelper.databaseFor(activity).readableDatabase
    val playlists = db.rawQuery("select id, name from playlist where by_user = ? order by id", arrayOf("1")).use { cursor ->
        val list = ArrayList<Playlist>()
        while (cursor.moveToNext()) list += Playlist().apply { id = cursor.getLong(0); title = cursor.getString(1) ?: "" }
        list
    }
    for (playlist in playlists) {
        PlaylistFileWriter(activity, playlist, "", true)
        withContext(Dispatchers.Main) { AppUtils.shareFile(activity, playlist.name, true) }
    }
}
