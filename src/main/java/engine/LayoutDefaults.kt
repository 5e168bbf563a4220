/*
 * Gives the ad banner's height in dp, read from AdBanner on each access.
 */
package engine

import w6.AdBanner

object LayoutDefaults {
    val bannerHeightDp get() = AdBanner.heightDp
}
