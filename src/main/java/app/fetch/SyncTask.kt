/*
 * Decides whether a track's playlist must be refreshed, starting from the stored timestamp for the
 * track's URL, which is read on the database executor. A fresh entry is only stored again. A stale
 * or unknown entry runs FeedUpdateJob on the IO dispatcher. FinishNotifier runs only when that
 * update reports changes.
 */
package app.fetch

import android.content.Context
import android.text.format.DateUtils
import app.artist.Track
import app.database.DatabaseFiles
import app.database.StateUpdater
import app.database.DatabaseRead
import com.at.BaseApplication
import tasks.FinishNotifier
import tasks.StoredTimeQuery
import tasks.StorePlaylistJob
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import parser.FeedUpdateJob

suspend fun syncTask(context: Context, playlist: Playlist, track: Track) {
    val urlToFetch = track.url
    var needsDownload = false
    var refreshed = false
    // -1L means no timestamp is known
    val foundTimestamp = if (urlToFetch.isNotBlank()) {
        // The query gets a LongRef seeded with -1L, and DatabaseRead gets -1L as its default, so a
        // missing row leaves the 'unknown' value.
        val timestamp = Ref.LongRef()
        timestamp.element = -1L
        withContext(
            DatabaseFiles.executor,
            DatabaseRead(context, -1L, StoredTimeQuery(urlToFetch, timestamp))
        )
    } else {
        -1L
    }

    playlist.lastUpdated = foundTimestamp
    // The cache lifetime is 11 hours, which is 39,600,000 ms.
    playlist.cacheDuration = DateUtils.HOUR_IN_MILLIS * 11

    if (foundTimestamp != -1L) {
        if (!PlaylistUtils.isStale(context, playlist)) {
            val statusUpdate = StorePlaylistJob(playlist)
            withContext(DatabaseFiles.executor, StateUpdater(context, statusUpdate))
        } else {
            val mainActivity = BaseApplication.mainActivity
            withContext(Dispatchers.IO, FeedUpdateJob(mainActivity, playlist, track))
            // The timestamp read earlier is put back after FeedUpdateJob, so the playlist keeps
            // its stored time and not one the job may have set.
            playlist.lastUpdated = foundTimestamp

            if (playlist.needsUpdate()) {
                needsDownload = true
                // refreshed is only set here, so FinishNotifier is told to launch only for entries
                // that already had a timestamp and were stale.
                refreshed = true
            }
        }
    } else {
        val mainActivity = BaseApplication.mainActivity
        withContext(Dispatchers.IO, FeedUpdateJob(mainActivity, playlist, track))

        val isChanged = playlist.needsUpdate()
        if (isChanged) needsDownload = true
    }

    playlist.status = "end"

    if (needsDownload) {
        val shouldLaunch = refreshed
        val notifyFinish = FinishNotifier(context, playlist, shouldLaunch)
        withContext(Dispatchers.IO, notifyFinish)
    }
}
