/*
 * Load callback for a rewarded interstitial ad: once the ad loads, it is shown over the chat
 * activity with an empty reward handler.
 */
package app.chat

import com.at.ui.chat.ChatActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class RewardedAdCallback(private val activity: ChatActivity) : RewardedInterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        ad.show(activity) { }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.toString()
    }
}
