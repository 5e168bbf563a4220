// Stand-ins for AdMob classes that play-services-ads-lite 19.0.1 lacks: a failed ad load's error, and
// the listener told of a reward the user earned from a rewarded ad.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

class LoadAdError(val code: Int, val message: String) {
    override fun toString() = "LoadAdError(code=$code, message=$message)"
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}
