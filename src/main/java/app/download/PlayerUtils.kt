package app.download

import android.content.Context
import app.playback.tasks.PlaybackController

/** What streaming needs: a connection ([hasStreams], over Wi-Fi only when asked), and the player's state shown again. */
object PlayerUtils {
    fun hasStreams(context: Context, wifiOnly: Boolean) = AppUtils.hasConnection(context, wifiOnly)
    fun showNoStreams(context: Context) = AppUtils.showNetworkWarning(context)
    fun refresh() = PlaybackController.syncState()
}
