/*
 * Downloads one track, picking a path by its flags in order: Dropbox, then direct, then everything
 * else. Each path asks the ClientFactory client to prepare the track. An empty result counts as
 * failure: the track and callback go to AppUtils.reportError and the method returns. On success it
 * logs analytics, shows a notification if a context exists, and invokes onComplete.
 */
package app.download

import android.content.Context
import app.artist.Track
import analytics.Analytics
import com.at.BaseApplication
import themes.ClientFactory

class DownloadCoroutine(private val track: Track, private val context: Context?, private val onComplete: (() -> Unit)?) {

    suspend fun run() {
        if (track.isDropbox) {
            // The stored path is resolved to a shared link first; unlike the other paths, this one
            // never adds the track to the downloads_ list.
            val dropboxLink = CloudFolderLister.resolveSharedLink(track.path)
            val result = ClientFactory.get().prepareTrack(
                context, dropboxLink, track, false
            )
            if (result.isEmpty()) {
                AppUtils.reportError(track, onComplete)
                return
            }
            Analytics.logEvent("downloaded_dropbox")
            if (context != null) {
                NotificationHelper.show(context, track, track.artist, track.artworkUrl())
            }
        } else if (track.isDirect) {
            var result = ClientFactory.get().prepareTrack(
                context, track.url(), track, false
            )
            if (result.isEmpty()) {
                // a failed first attempt is tried once more
                result = ClientFactory.get().prepareTrack(
                    context, track.url(), track, false
                )
                // After a second empty result the track is reported; prepareTrack is never tried a
                // third time.
                if (result.isEmpty()) {
                    AppUtils.reportError(track, onComplete)
                    return
                }
            }
            BaseApplication.addTrackToList(track, "downloads_")
            Analytics.logEvent(
                "downloaded_jamendo", *arrayOf<Array<String>>(
                    arrayOf<String>("artist", track.artist),
                    arrayOf<String>("title", track.title),
                    arrayOf<String>("url", track.url()),
                )
            )
            if (context != null) {
                NotificationHelper.show(context, track, track.artist, track.imageUrl)
            }
        } else {
            // Only this path passes true as the last prepareTrack argument.
            val result = ClientFactory.get().prepareTrack(
                context, track.url(), track, true
            )
            if (result.isEmpty()) {
                AppUtils.reportError(track, onComplete)
                Analytics.logEvent(
                    "download_error",
                    *arrayOf<Array<String>>(arrayOf<String>("download_error_url", track.url()))
                )
                return
            }
            BaseApplication.addTrackToList(track, "downloads_")

            // Flags are tested in order, so a track marked both podcast and HearThis logs
            // downloaded_podcast; with none set and providerType 3 the event is
            // downloaded_provider_type_3.
            val analyticsEvent = when {
                track.isPodcast -> "downloaded_podcast"
                track.isHearThis -> "downloaded_hearthis"
                track.isSpreaker -> "downloaded_spreaker"
                track.isAudius -> "downloaded_audius"
                else -> "downloaded_provider_type_" + track.providerType
            }
            Analytics.logSimpleEvent(analyticsEvent)

            var artist = track.artist
            // Changes only the notification text: "Podcast: Daily" shows as "Daily", while
            // track.artist stays as it was.
            if (artist.startsWith("Podcast: ")) {
                artist = artist.replace("Podcast: ", "")
            }
            if (context != null) {
                NotificationHelper.show(context, track, artist, track.imageUrl)
            }
        }
        // Reached only on success, since every failure branch returns earlier.
        onComplete?.invoke()
    }
}
