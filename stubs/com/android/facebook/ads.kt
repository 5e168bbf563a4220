// Stand-in for the ad network's per-screen entry point, which can't run here: no ad is ever loaded.
// get(activity) hands back the ad state of the activity coming to the front, made on first use.
package com.android.facebook

import android.app.Activity
import java.util.WeakHashMap

@Suppress("ClassName")
object ads {
    class State(val activity: Activity)

    private val states = WeakHashMap<Activity, State>()

    fun get(activity: Activity): State = states.getOrPut(activity) { State(activity) }
}
