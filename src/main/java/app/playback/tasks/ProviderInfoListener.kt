package app.playback.tasks

import android.app.Activity
import android.content.DialogInterface
import app.artist.Track
import app.ui.listeners.ToastUtils

/**
 * Answer to the dialog that describes where a track comes from: yes opens the provider's site,
 * [provider] 1 Spreaker, 2 Audius, 3 hearthis.at, 4 radio-browser.info, 5 Jamendo.
 */
class ProviderInfoListener(track: Track, private val activity: Activity, private val provider: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which != DialogInterface.BUTTON_POSITIVE) return
        val site = when (provider) {
            1 -> "https://www.spreaker.com"
            2 -> "https://audius.co"
            3 -> "https://hearthis.at"
            4 -> "https://www.radio-browser.info"
            else -> "https://www.jamendo.com"
        }
        ToastUtils.openUrl(activity, site)
    }
}
