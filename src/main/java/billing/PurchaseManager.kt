/*
 * Delegates the purchase check to t7.PurchaseManager.isPremium, keeping no state here.
 */
package billing

object PurchaseManager {
    fun isPurchased() = t7.PurchaseManager.isPremium()
}
