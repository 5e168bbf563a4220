package w6

import com.google.android.gms.ads.AdSize

object AdBanner {
    /** The height of the banner shown under the player: AdMob's standard banner. */
    val heightDp get() = AdSize.BANNER.height
}
