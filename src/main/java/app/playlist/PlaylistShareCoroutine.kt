package app.playlist

import android.content.Context
import app.download.AppUtils
import app.fetch.Playlist
import app.search.SearchItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sharePlaylist(db: Context, item: Playlist) {

    // SearchItem finishes on IO before the file named item.name is shared.
    withContext(Dispatchers.IO) {
        SearchItem(db, item, "", true)
    }

    val s = item.name
    AppUtils.shareFile(db,s, true)

}
