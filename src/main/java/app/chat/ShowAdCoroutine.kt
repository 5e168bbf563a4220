package app.chat

import com.at.ui.chat.ChatActivity

import app.chat.RewardedAdCallback
import helpers.loadRewardedAd

suspend fun ShowAdCoroutine(ca: ChatActivity) {
    // The activity hosts the ad, so nothing is shown once it is finishing or destroyed.
    if (!ca.isDestroyed && !ca.isFinishing) {
        loadRewardedAd(RewardedAdCallback(ca), ca, "")
    }
}
