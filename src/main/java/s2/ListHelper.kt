package s2

import android.content.Intent
import android.net.Uri
import app.artist.Track
import com.at.BaseApplication
import com.at.MainActivity

object ListHelper {
    /** The track index of the row at [position] of [items], whose rows are tracks and other rows (headers, separators). */
    fun adjustedPosition(position: Int, items: List<*>) = items.take(position).count { it is Track }

    /** Opens [track] in a second window of the app, beside this one where the device has split screen. */
    fun openSplitScreen(track: Track) {
        val activity = BaseApplication.mainActivity ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(track.url()), activity, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        activity.startActivity(intent)
    }
}
