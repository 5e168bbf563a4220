/*
 * Loads a FolderBrowser's entries and then sets up its file list. When sourceType is nonzero, the
 * folder at model.path is listed through a cloud folder lister and handed to PlaylistTask. When it
 * is 0, folderItems is rebuilt from a database read run on DatabaseFiles.executor, and the title
 * and an empty path are filled with the default path. After either branch, the breadcrumb click
 * handler is set. If the model is still valid and has a rootItem, a new FileListAdapter is
 * attached and entries are shown on the main thread before refreshItems.
 */
package app.browser

import app.common.ViewCallback
import app.database.DatabaseFiles
import app.database.DatabaseRead
import app.download.AppUtils
import app.download.CloudFolderLister
import app.fetch.Playlist
import app.media.PlaylistTask
import app.media.StoredFilesLoader
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import themes.ClientFactory

class LoadFolderLambda(
    private val model: FolderBrowser,
    private val activity: MainActivity
) {
    suspend fun run() {
        if (model.sourceType != 0) {
            val lister: CloudFolderLister = ClientFactory.cloudFolderLister()
            val list = lister.listFolder(model.path)
            loadTracks(list)
        } else {
            // putAll only merges, so the map is cleared first to keep entries from an earlier load
            // out of the rebuilt map.
            model.folderItems.clear()
            val folderItems = model.folderItems
            val list = ArrayList<FileItem>()
            val fetched = withContext(DatabaseFiles.executor) {
                DatabaseRead(activity, list, StoredFilesLoader(2)).run()
            }
            folderItems.putAll(FolderBrowser.buildItems(model, fetched))
            model.title = FolderBrowser.defaultPath(model)
            if (model.path.length == 0) {
                model.path = FolderBrowser.defaultPath(model)
            }
        }
        model.crumbsAdapter?.onItemClick = BrowserCallback(model, 0)
        // Returns before building an adapter when the model is no longer valid or has no rootItem.
        if (!AppUtils.isValid(model)) return
        if (model.rootItem == null) return
        model.adapter = FileListAdapter(model.sourceType, model)
        model.adapter?.listener = ViewCallback(model, 9)
        val current = model.currentItems()
        // ShowEntriesTask needs the main thread. refreshItems then runs in the caller's context.
        withContext(Dispatchers.Main) {
            ShowEntriesTask(model, current).run()
        }
        model.refreshItems()
    }

    /**
     * Converts the listed entries to tracks and suspends until PlaylistTask has run on the IO
     * dispatcher.
     */
    private suspend fun loadTracks(list: List<FileItem>) {
        val items = ClientFactory.toList(list)
        val playlist = Playlist(tracks = items)
        withContext(Dispatchers.IO) {
            PlaylistTask(activity, playlist, false).run()
        }
    }
}
