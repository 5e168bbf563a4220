/*
 * Starts the lyrics activity in a new task kept out of recents, passing the lyrics URL, search
 * query and availability flag as extras; when the caller is the main activity, that activity then
 * enters picture-in-picture.
 */
package app.lyrics

import android.content.Intent
import androidx.activity.ComponentActivity
import com.at.MainActivity
import com.at.lyrics.LyricsActivity

suspend fun launchLyricsActivity(
    activity: ComponentActivity,
    azLyricsUrl: String?,
    googleLyricsQuery: String?,
    googleLyricsAvailable: Boolean
) {
    val intent = Intent(activity, LyricsActivity::class.java)
    intent.putExtra("azLyricsUrl", azLyricsUrl)
    intent.putExtra("googleLyricsQuery", googleLyricsQuery)
    intent.putExtra("googleLyricsAvailable", googleLyricsAvailable)

    activity.startActivity(
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        )
    )
    if (activity is MainActivity) {
        activity.startPictureInPicture()
    }
}
