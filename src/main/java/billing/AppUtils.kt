package billing

import android.app.Activity
import com.at.PaywallActivity

/** The purchase entries of the menus: both open the paywall, naming where it was opened from. */
object AppUtils {
    fun launchPurchase(activity: Activity, source: String, adFree: Boolean, skipOffer: Boolean) =
        PaywallActivity.open(activity, source, adFree, skipOffer)

    fun launchRemoveAds(activity: Activity, source: String, adFree: Boolean, skipOffer: Boolean) =
        PaywallActivity.open(activity, source, adFree, skipOffer)
}
