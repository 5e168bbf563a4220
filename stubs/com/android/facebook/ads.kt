// Stand-in for the ad network's per-screen entry point, which can't run here: no ad is ever loaded,
// so get(activity), told of the activity coming to the front, has no ad state to make.
package com.android.facebook

import android.app.Activity

@Suppress("ClassName")
object ads {
    fun get(activity: Activity) = Unit
}
