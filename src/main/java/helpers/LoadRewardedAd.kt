package helpers

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

/** Loads a rewarded interstitial of the ad unit [adUnitId] for [activity]; [callback] hears whether it loaded. */
fun loadRewardedAd(callback: RewardedInterstitialAdLoadCallback, activity: Activity, adUnitId: String) =
    RewardedInterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(), callback)
