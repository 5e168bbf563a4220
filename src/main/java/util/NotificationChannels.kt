package util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi
import atradio.app.R
import com.at.BaseApplication

/** The notification channel of the new playlists that push messages announce. */
object NotificationChannels {
    private const val ID = "fcm_new_playlists"
    private var name: CharSequence = ID

    /** Takes the channel's name in the app's language. */
    fun prepare() {
        BaseApplication.appContext?.let { name = it.getString(R.string.new_playlists_channel) }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createChannel() = NotificationChannel(ID, name, NotificationManager.IMPORTANCE_HIGH)
}
