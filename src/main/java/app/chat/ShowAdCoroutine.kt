package app.chat

import com.at.ui.chat.ChatActivity

import app.chat.RewardedAdCallback
import helpers.showAd

suspend fun ShowAdCoroutine(ca: ChatActivity) {
    // The activity hosts the ad, so nothing is shown once it is finishing or destroyed.
    if (!ca.isDestroyed && !ca.isFinishing) {
        showAd(RewardedAdCallback(ca), ca, "")
    }
}
