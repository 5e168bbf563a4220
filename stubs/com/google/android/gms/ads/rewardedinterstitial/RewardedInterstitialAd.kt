// Stand-in for AdMob's rewarded interstitial ads (missing from play-services-ads-lite 19.0.1): no ad
// network is reached, so a load fails with no fill and no reward is ever given.
package com.google.android.gms.ads.rewardedinterstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener

abstract class RewardedInterstitialAd {
    abstract fun show(activity: Activity, listener: OnUserEarnedRewardListener)

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedInterstitialAdLoadCallback) =
            callback.onAdFailedToLoad(LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to serve for $adUnitId"))
    }
}

abstract class RewardedInterstitialAdLoadCallback {
    abstract fun onAdLoaded(ad: RewardedInterstitialAd)
    abstract fun onAdFailedToLoad(adError: LoadAdError)
}
