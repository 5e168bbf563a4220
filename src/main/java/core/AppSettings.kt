package core

import app.artist.Track
import app.download.ApiUrls
import com.at.BaseApplication

object AppSettings {
    /** Ads keep one interval everywhere, the setting "fixed_ad_interval". */
    val fixedAdInterval get() = ApiUrls.setting("fixed_ad_interval").toBoolean()

    /** Counts a share of [track]: it joins the list of this run under [key]. */
    fun countShare(track: Track, key: String) = BaseApplication.addTrackToList(track, key)
}
