// Stand-in for Google Analytics' hit builders (play-services-analytics): the served 8.4.0 calls
// Play services internals that play-services-basement 18.5.0 no longer has, and the newer
// versions are not served. Nothing is sent, so a screen-view hit keeps nothing added to it.
package com.google.android.gms.analytics

import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction

object HitBuilders {
    class ScreenViewBuilder {
        fun addProduct(product: Product) = this
        fun setProductAction(action: ProductAction) = this
    }
}
