// Stand-in for Google Analytics' ecommerce product action (play-services-analytics; see
// HitBuilders.kt beside it for why): what was done ("add", ...) and the list it was done from,
// which nothing sends, so neither is kept.
package com.google.android.gms.analytics.ecommerce

class ProductAction(action: String) {
    fun setProductActionList(list: String?) = this
}
