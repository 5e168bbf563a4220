package common

import analytics.Analytics

/** Records that the player went into picture-in-picture. */
fun Analytics.enterPip() = logEvent("pip_entered")
