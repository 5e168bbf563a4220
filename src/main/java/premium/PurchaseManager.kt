package premium

import com.android.billingclient.api.Purchase

/** Whether the user has paid, as the last purchase update from Play Billing said: unpaid until one says otherwise. */
object PurchaseManager {
    @Volatile
    var isPremium = false

    /** Only a completed purchase counts; a pending one does not yet. */
    fun hasActivePurchase(purchases: List<Purchase>?) = purchases.orEmpty().any { it.purchaseState == Purchase.PurchaseState.PURCHASED }

    /** Billing has answered, so the purchase flow the paywall started is no longer waiting for it. */
    fun onPremiumStateChanged() {
        t7.PurchaseManager.pendingVerification = false
    }
}
