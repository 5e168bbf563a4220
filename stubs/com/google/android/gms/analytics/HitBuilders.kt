// Stand-in for Google Analytics' hit builders (play-services-analytics): the served 8.4.0 calls
// Play services internals that play-services-basement 18.5.0 no longer has, and the newer
// versions are not served. A screen-view hit keeps the products and the action added to it.
package com.google.android.gms.analytics

import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction

object HitBuilders {
    class ScreenViewBuilder {
        private val products = ArrayList<Product>()
        private var action: ProductAction? = null

        fun addProduct(product: Product): ScreenViewBuilder = apply { products += product }
        fun setProductAction(action: ProductAction): ScreenViewBuilder = apply { this.action = action }
    }
}
