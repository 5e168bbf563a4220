// Stand-in for the IronSource SDK's banner view, which can't run here: no banner is ever loaded. It
// only holds the listener the SDK tells of the banner's events.
package com.ironsource.mediationsdk

import android.app.Activity
import android.widget.FrameLayout
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

class IronSourceBannerLayout(activity: Activity) : FrameLayout(activity) {
    var levelPlayBannerListener: LevelPlayBannerListener? = null
}
