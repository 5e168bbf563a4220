package s6

import com.google.android.gms.ads.AdView

/** The banner ads on screen, held so the main screen can pause, resume and destroy them with itself. */
object BannerAds {
    var admobBanner: AdView? = null
    var appLovinBanner: AdView? = null
}
