package ads

/** The banner ads on screen: s6.BannerAds. */
typealias ResultUtils = s6.BannerAds
