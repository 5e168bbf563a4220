/*
 * Reacts to purchase updates by recomputing and announcing the premium flag, then either opening
 * the paywall or, for premium users, posting a RefreshTask to the main activity's UI thread.
 */
package app.ui.animation

import android.content.Context
import billing.BillingResult
import billing.Purchase
import billing.PurchaseListener
import com.at.BaseApplication
import common.AppUtils
import premium.PurchaseManager
import o7.RefreshTask

class PurchaseUpdateListener(val context: Context) : PurchaseListener {

    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        PurchaseManager.isPremium = PurchaseManager.hasActivePurchase(purchaseList)
        PurchaseManager.onPremiumStateChanged()

        if (!PurchaseManager.isPremium) {
            AppUtils.openPaywall(context, "launch", false, false)
        } else {
            val activity = BaseApplication.mainActivity
            // The refresh is posted only while the main activity exists, is neither destroyed nor
            // finishing, and has a player container.
            if (null != activity && !activity.isDestroyed && !activity.isFinishing && null != activity.playerContainer)
                activity.runOnUiThread(RefreshTask(false, 1))
        }
    }


}
