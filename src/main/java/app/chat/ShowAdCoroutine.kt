/*
 * Requests a rewarded ad through RewardedAdCallback, but only while the activity is neither
 * destroyed nor finishing.
 */
package app.chat

import com.at.ui.chat.ChatActivity

import helpers.loadRewardedAd

suspend fun ShowAdCoroutine(activity: ChatActivity) {
    if (!activity.isDestroyed && !activity.isFinishing) {
        loadRewardedAd(RewardedAdCallback(activity), activity, "")
    }
}
