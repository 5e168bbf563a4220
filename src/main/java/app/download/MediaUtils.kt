package app.download

import android.app.Activity
import android.content.Context
import app.artist.Track

/** The stored file of a track as a system sound: AppUtils, under the names the sound settings use. */
object MediaUtils {
    fun resolveMedia(context: Context, track: Track, soundType: Int) = AppUtils.trackFileAndUri(context, track, soundType)
    fun isReady(activity: Activity) = AppUtils.isActivityActive(activity)
}
