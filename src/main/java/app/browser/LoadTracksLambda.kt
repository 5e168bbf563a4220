/*
 * Loads the entries of the model's current folder and pushes them into its adapter through
 * UpdateItemsLambda on the main thread. When sourceType is nonzero, the cloud listing goes through
 * PlaylistTask and items take the trackIds of the resulting tracks. When it is 0, folderItems is
 * rebuilt from a database read, and the set stored under model.path is split into folders and
 * files. Each part is sorted by Options.localTracksOrder before the two are joined.
 */
package app.browser

import android.app.Activity
import app.database.DatabaseFiles
import app.database.DatabaseRead
import app.download.CloudFolderLister
import app.fetch.Playlist
import app.media.PlaylistTask
import app.media.StoredFilesLoader
import app.playback.tasks.ArtworkResolver
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import themes.ClientFactory

class LoadTracksLambda(
    private val model: FolderBrowser
) {
    /**
     * Returns null only when there is no current activity; a destroyed or finishing activity and
     * every completed load return Unit.
     */
    suspend fun run(): Unit? {
        val activity: Activity = model.currentActivity() ?: return null
        if (activity.isDestroyed || activity.isFinishing) return Unit
        if (model.sourceType != 0) {
            val lister: CloudFolderLister = ClientFactory.cloudFolderLister()
            val list = lister.listFolder(model.path)
            return loadFromList(activity, list)
        }
        model.folderItems.clear()
        val folderItems = model.folderItems
        val list = ArrayList<FileItem>()
        val fetched = withContext(DatabaseFiles.executor) {
            DatabaseRead(activity, list, StoredFilesLoader(2)).run()
        }
        folderItems.putAll(FolderBrowser.buildItems(model, fetched))
        val path = model.path
        // A leading slash is dropped before the lookup, so "/Music" reads the key "Music"; a
        // missing key yields an empty list and so an empty adapter.
        val key = if (path.startsWith("/")) path.substring(1) else path
        val set = model.folderItems[key]
        val items: List<FileItem> = set?.toList() ?: emptyList()
        val folders = ArrayList<FileItem>()
        val files = ArrayList<FileItem>()
        for (item in items) {
            if (item.type == FileType.FOLDER) {
                folders.add(item)
                continue
            }
            files.add(item)
        }
        val sortedFolders = ArrayList(ArtworkResolver.sort(Options.localTracksOrder, folders))
        val sortedFiles = ArtworkResolver.sort(Options.localTracksOrder, files)
        // Non-folder entries come first, followed by the folders
        val browserItems = (ArrayList(sortedFiles) + sortedFolders).toList()
        withContext(Dispatchers.Main) {
            UpdateItemsLambda(model, browserItems).run()
        }
        return Unit
    }

    private suspend fun loadFromList(activity: Activity, browserItems: List<FileItem>): Unit? {
        val playlist = Playlist(tracks = ClientFactory.toList(browserItems))
        withContext(Dispatchers.IO) {
            PlaylistTask(activity, playlist, false).run()
        }
        val tracks = playlist.tracks
        // Items and tracks are paired by position, and only when both lists are non-empty and
        // equal in size; otherwise every item keeps its current trackId.
        if (browserItems.isNotEmpty()
            && tracks.isNotEmpty()
            && browserItems.size == tracks.size
        ) {
            val size = browserItems.size
            for (i in 0 until size) {
                browserItems[i].trackId = tracks[i].trackId
            }
        }
        withContext(Dispatchers.Main) {
            UpdateItemsLambda(model, browserItems).run()
        }
        return Unit
    }

}
