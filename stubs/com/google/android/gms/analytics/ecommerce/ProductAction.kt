// Stand-in for Google Analytics' ecommerce product action (play-services-analytics; see
// HitBuilders.kt beside it for why): what was done ("add", ...) and the list it was done from.
package com.google.android.gms.analytics.ecommerce

class ProductAction(private val action: String) {
    private var list: String? = null

    fun setProductActionList(list: String?): ProductAction = apply { this.list = list }
}
