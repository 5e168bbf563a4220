package core

import atradio.app.R
import com.at.SettingsActivity

/**
 * Steps of the settings screen run later: 0 makes the names of the floating player's sizes, in the
 * order of Options.size; 1 shows the settings again once the overlay-permission dialog closes.
 */
class SettingsStep(private val activity: SettingsActivity, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> arrayListOf<CharSequence>(
            activity.getString(R.string.popup_size_small),
            activity.getString(R.string.popup_size_medium),
            activity.getString(R.string.popup_size_large),
        )
        else -> activity.updateSettingsUi()
    }
}
