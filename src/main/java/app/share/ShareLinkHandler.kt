/*
 * Turns a shared video id into a one-track playlist. It fetches video JSON through the shared
 * client and builds a Track whose title and artist come from ArtistInfo.parseTitle. It then runs
 * PlaylistTask on the IO dispatcher, appends the track to the current playlist and waits briefly.
 * Finally it plays and loads the shared playlist and logs which kind of link it came from.
 */
package app.share

import analytics.Analytics
import app.artist.Track
import app.media.PlaylistTask
import app.download.ApiKeys
import app.download.ApiUrls
import app.download.ArtistInfo
import app.download.MediaFetcher
import app.fetch.Playlist
import app.playback.tasks.ErrorReporter
import app.playback.tasks.PlaybackController
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ShareLinkHandler(
    private val activity: MainActivity,
    private val id: String,
    private val url: String,
) {

    suspend fun run() {
        // YouTube video to Track
        val videoUrl = ApiKeys.videoApiKey.value + id
        val responseJson: String = MediaFetcher.sharedClient.resolveUrl(videoUrl)
        // A blank response ends the run with nothing played.
        if (responseJson.isBlank()) {
            return
        }
        var track = Track()
        try {
            val video = JSONObject(responseJson)
            track.id = id
            track.url = ApiUrls.baseUrl.value + id + ApiUrls.suffix()
            val parsed = ArtistInfo.parseTitle(video.optString("title", ""))
            track.title = parsed.first
            track.artist = parsed.second
        } catch (e: Exception) {
            ErrorReporter.reportError(e, false)
        }
        // track.id is assigned only after the JSON parses, so a parse failure leaves it at Track's
        // default value.
        if (track.id.isNotEmpty()) {
            val tracks: MutableList<Track> = ArrayList()
            tracks.add(track)
            // ensure unique
            var itemList: MutableList<Track> = ArrayList()
            val duplicateFinder: MutableSet<String?> = HashSet()
            for (item in tracks) {
                // add items into itemList only if the id was not seen yet
                if (duplicateFinder.add(track.id)) {
                    itemList.add(item)
                }
            }
            // copy of the unique tracks for the shared playlist
            val uniqueTracks = ArrayList(itemList)

            val shared = Playlist(tracks = uniqueTracks)
            withContext(Dispatchers.IO) {
                PlaylistTask(activity, shared, true).run()
            }
            // The list appended to the current playlist is tracks, not uniqueTracks.
            PlaybackController.currentPlaylist.tracks.addAll(tracks)
            delay(500)


            // Play
            PlaybackController.playPlaylist(shared, 1, 0, 0L)
            activity.loadPlaylist(shared)
            // Urls containing "/play/yt" are logged under a separate event from other video links.
            Analytics.logEvent(if (url.contains("/play/yt")) "share_from_atplayer" else "share_from_youtube")
        }
    }
}
