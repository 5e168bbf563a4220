package utils

import android.content.Context
import app.download.AppUtils

/** Network checks of the main screen, as app.download.AppUtils makes them. */
object NetworkUtils {
    fun hasConnection() = AppUtils.isOnline()
    fun isOnline(context: Context, wifiOnly: Boolean) = AppUtils.isNetworkAvailable(context, wifiOnly)
    fun showNoConnection(context: Context) = AppUtils.showNetworkWarning(context)
}
