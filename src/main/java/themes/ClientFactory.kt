package themes

import app.artist.Track
import app.browser.FileItem
import app.download.CloudFolderLister
import app.download.MediaFetcher
import app.download.Paths

/** Hands out the HTTP client of the app (MediaFetcher, over OkHttp) and the cloud folder lister. */
object ClientFactory {
    fun get() = MediaFetcher.sharedClient
    fun getSharedClient() = get()
    fun mediaFetcher() = get()
    fun fetcher() = get()

    /** A client of its own, for a request that must not share state. */
    fun createFetcher() = MediaFetcher()

    fun cloudFolderLister() = CloudFolderLister()

    /** The files among [items] as tracks; folders, which have no extension, are left out. */
    fun toList(items: List<FileItem>) = items.filter { Paths.extension(it.name).isNotEmpty() }
        .map { Track(path = it.path, title = Paths.displayName(it.name)) }
}
