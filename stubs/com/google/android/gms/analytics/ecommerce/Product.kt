// Stand-in for Google Analytics' ecommerce product (play-services-analytics; see HitBuilders.kt
// beside it for why): nothing is sent, so the fields set are not kept.
package com.google.android.gms.analytics.ecommerce

class Product {
    fun setId(id: String?) = this
    fun setName(name: String?) = this
    fun setCategory(category: String?) = this
    fun setBrand(brand: String?) = this
    fun setVariant(variant: String?) = this
    fun setPosition(position: Int) = this
    fun setQuantity(quantity: Int) = this
}
