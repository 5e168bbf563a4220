package billing

/** Play Billing's answer to a purchase flow, as the purchase listeners take it. */
typealias PurchaseListener = com.android.billingclient.api.PurchasesUpdatedListener
typealias BillingResult = com.android.billingclient.api.BillingResult
typealias Purchase = com.android.billingclient.api.Purchase
