package common

import android.content.Context
import android.net.Uri
import analytics.Analytics
import com.at.BaseApplication
import com.at.PaywallActivity
import java.util.Locale

/** Shortcuts of the home and purchase screens: network check, paywall, lyrics, localized links. */
object AppUtils {
    fun isNetworkOk(context: Context) = app.download.AppUtils.isNetworkAvailable(context)

    fun openPaywall(context: Context, source: String, adFree: Boolean, skipOffer: Boolean) =
        PaywallActivity.open(context, source, adFree, skipOffer)

    /** Opens the lyrics screen on the current track. */
    fun openLyricsScreen() {
        BaseApplication.mainActivity?.let { Analytics.openLyrics(it, null, 2) }
    }

    /** [url] asking for the pages in the device's language. */
    fun localized(url: String): String =
        Uri.parse(url).buildUpon().appendQueryParameter("hl", Locale.getDefault().language).build().toString()
}
