// Stand-in for the IronSource ad mediation SDK, which can't run here: no ad is ever loaded, so the
// screen it is told comes to the front or goes is not kept.
package com.ironsource.mediationsdk

import android.app.Activity

object IronSource {
    fun onResume(activity: Activity) = Unit

    fun onPause(activity: Activity) = Unit
}
