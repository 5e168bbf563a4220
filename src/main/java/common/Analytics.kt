package common

/** The usage events and screen helpers: analytics.Analytics. */
typealias Analytics = analytics.Analytics

/** Records that the player went into picture-in-picture. */
fun Analytics.enterPip() = logEvent("pip_entered")
