package app.playback.tasks

import android.app.Activity
import android.content.DialogInterface
import app.artist.Track
import app.download.ApiUrls
import app.ui.listeners.ToastUtils

/**
 * Answer to the dialog that describes where a track comes from: yes opens the backend's page on the provider,
 * [provider] 1 Spreaker, 2 Audius, 3 hearthis.at, 4 radio-browser.info, 5 Jamendo.
 */
class ProviderInfoListener(track: Track, private val activity: Activity, private val provider: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which != DialogInterface.BUTTON_POSITIVE) return
        val site = when (provider) {
            1 -> ApiUrls.providerSite("spreaker")
            2 -> ApiUrls.providerSite("audius")
            3 -> ApiUrls.providerSite("hearthis")
            4 -> ApiUrls.providerSite("radio-browser")
            else -> ApiUrls.providerSite("jamendo")
        }
        ToastUtils.openUrl(activity, site)
    }
}
