package s6

/** The banner ads on screen: BannerAds. */
typealias ResultUtils = BannerAds
