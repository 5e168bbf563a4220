// Stand-in for the IronSource SDK's banner listener: of its events only the click, the one the app
// passes on.
package com.ironsource.mediationsdk.sdk

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo

interface LevelPlayBannerListener {
    fun onAdClicked(adInfo: AdInfo)
}
