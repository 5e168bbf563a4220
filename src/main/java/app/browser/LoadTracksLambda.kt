package app.browser

import android.app.Activity
import app.database.DatabaseFiles
import app.database.TimedFetch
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
    private val model2: FolderBrowser
) {
    /**
     * Returns null only when there is no current activity. It returns Unit otherwise, including
     * when the activity is finishing.
     */
    suspend fun run(): Unit? {
        val activity: Activity = model2.currentActivity() ?: return null
        // A destroyed or finishing activity is not passed to fetch tasks or the UI.
        if (activity.isDestroyed || activity.isFinishing) return Unit
        // For a cloud source, the listed files are resolved as tracks and the local scan is
        // skipped.
        if (model2.sourceType != 0) {
            val lister: CloudFolderLister = ClientFactory.cloudFolderLister()
            val list = lister.listFolder(model2.path)
            return loadFromList(activity, list)
        }
        model2.folderItems.clear()
        val folderItems = model2.folderItems
        val list = ArrayList<FileItem>()
        val fetched = withContext(DatabaseFiles.executor) {
            TimedFetch(activity, list, StoredFilesLoader(2)).run()
        }
        folderItems.putAll(FolderBrowser.buildItems(model2, fetched))
        val path = model2.path
        // One leading slash is stripped before the lookup, so "/Music" is looked up as "Music".
        val s = if (path.startsWith("/")) path.substring(1) else path
        val set = model2.folderItems[s]
        // A missing key yields an empty list, which clears the adapter.
        val items: List<FileItem> = set?.toList() ?: emptyList()
        val list1 = ArrayList<FileItem>()
        val list2 = ArrayList<FileItem>()
        for (item in items) {
            if (item.type == FileType.FOLDER) {
                list1.add(item)
                continue
            }
            list2.add(item)
        }
        // Folders and files are sorted separately with the same order option, so the two groups
        // never interleave.
        val collection = ArtworkResolver.sort(Options.localTracksOrder, list1)
        val list3 = ArrayList(collection)
        val collection1 = ArtworkResolver.sort(Options.localTracksOrder, list2)
        // Non-folder entries come first, followed by the folders
        val browserItems = (ArrayList(collection1) + list3).toList()
        withContext(Dispatchers.Main) {
            UpdateItemsLambda(model2, browserItems).run()
        }
        return Unit
    }

    private suspend fun loadFromList(activity: Activity, browserItems: List<FileItem>): Unit? {
        val playlist = Playlist(tracks = ClientFactory.toList(browserItems))
        withContext(Dispatchers.IO) {
            PlaylistTask(activity, playlist, false).run()
        }
        val p = playlist.tracks
        // Track ids are paired by index. This relies on PlaylistTask keeping the input order, and
        // the copy is skipped when either list is empty or the sizes differ.
        if (browserItems.isNotEmpty()
            && p.isNotEmpty()
            && browserItems.size == p.size
        ) {
            val size = browserItems.size
            for (i in 0 until size) {
                browserItems[i].trackId = p[i].trackId
            }
        }
        // The list is shown whether or not any ids were copied.
        withContext(Dispatchers.Main) {
            UpdateItemsLambda(model2, browserItems).run()
        }
        return Unit
    }

}
