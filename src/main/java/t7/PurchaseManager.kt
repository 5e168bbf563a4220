package t7

/** The user's purchase, as the billing updates leave it (premium.PurchaseManager). */
object PurchaseManager {
    /** A purchase flow was started whose outcome billing has not confirmed yet. */
    @Volatile
    var pendingVerification = false

    fun isPremium() = premium.PurchaseManager.isPremium
    fun isAdFree() = isPremium()

    /** Whether a confirmed purchase frees the user from ads; the check settles a pending purchase. */
    fun hasValidPurchase(): Boolean {
        pendingVerification = false
        return isPremium()
    }
}
