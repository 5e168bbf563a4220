package app.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication

/** The notification channel of the power-saving explainer. */
object ChannelFactory {
    private const val ID = "power_saver_explainer"
    private var name: CharSequence = ID

    /** Takes the channel's name in the app's language. */
    fun prepare() {
        BaseApplication.appContext?.let { name = it.getString(R.string.power_saver_channel) }
    }

    /** The channel: important, so it vibrates and lights as the explainer does. */
    @RequiresApi(Build.VERSION_CODES.O)
    fun create() = NotificationChannel(ID, name, NotificationManager.IMPORTANCE_HIGH).apply {
        enableVibration(true)
        enableLights(true)
        vibrationPattern = ToastUtils.vibratePattern
    }
}
