// Stand-in for Google Analytics' ecommerce product (play-services-analytics; see HitBuilders.kt
// beside it for why): the fields are kept under the keys Analytics sends them with.
package com.google.android.gms.analytics.ecommerce

class Product {
    private val fields = HashMap<String, String?>()

    fun setId(id: String?) = put("id", id)
    fun setName(name: String?) = put("nm", name)
    fun setCategory(category: String?) = put("ca", category)
    fun setBrand(brand: String?) = put("br", brand)
    fun setVariant(variant: String?) = put("va", variant)
    fun setPosition(position: Int) = put("ps", position.toString())
    fun setQuantity(quantity: Int) = put("qt", quantity.toString())

    private fun put(key: String, value: String?): Product = apply { fields[key] = value }
}
