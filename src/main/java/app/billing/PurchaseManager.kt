package app.billing

/** The user's purchase state: t7.PurchaseManager. */
typealias PurchaseManager = t7.PurchaseManager
