/*
 * Shows a toast, finishes the calling activity, turns the lyrics option on, stores the text on the
 * track and brings the main activity back to the front.
 */
package app.lyrics

import androidx.appcompat.app.AppCompatActivity
import app.artist.Track
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.components.options.Options
import android.content.Intent
import com.at.MainActivity

suspend fun applyLyricsUpdate(activity: AppCompatActivity, track: Track, lyricsText: String) {
    ToastUtils.showToast(ToastUtils.instance, R.string.lyrics_updated)
    activity.finish()
    Options.lyrics = true
    track.lyrics = lyricsText
    activity.startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
}
