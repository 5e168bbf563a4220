package app.chat

import com.at.ui.chat.ChatActivity

import ads.ChatAdListener
import helpers.showAd

suspend fun ShowAdCoroutine(activity: ChatActivity) {
    // The activity hosts the ad, so nothing is shown once it is finishing or destroyed.
    if (!activity.isDestroyed && !activity.isFinishing) {
        showAd(ChatAdListener(activity), activity, "")
    }
}
