package app.recognition

import analytics.Analytics
import app.download.ArtistInfo
import app.search.SearchController
import com.at.recognition.ShazamActivity
import shazam.MatchedMediaItem

/** Hands a recognised song back to the app: the match is logged and the song searched for. */
class RecognizedTrackRunnable(
    private val track: MatchedMediaItem,
    private val activity: ShazamActivity,
    private val firstPass: Boolean,
) : Runnable {
    override fun run() {
        Analytics.logEvent("shazam_match", activity.buildFirstPassParams(firstPass))
        SearchController.startSearch(SearchController, ArtistInfo.formatTitle(track.artist, track.title))
    }
}
