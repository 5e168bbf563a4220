/*
 * Hands a track to another app that the user picks, as a view intent whose MIME type follows the
 * track's kind.
 */
package app.feed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.artist.Track
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.CoroutineScope

/** Hands [track] to another app (an external player or a cast app), which the user picks. */
class CastTrackTask(private val track: Track) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = BaseApplication.mainActivity ?: return
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(track.url()), if (track.isVideo()) "video/*" else "audio/*")
        try {
            // The chooser is titled with the track's name. If no app can handle the intent, an
            // error toast is shown and there is no crash.
            activity.startActivity(Intent.createChooser(intent, track.displayName()))
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast(activity, R.string.error)
        }
    }
}
