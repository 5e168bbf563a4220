package app.util

/** The same as analytics.Analytics. */
typealias Analytics = analytics.Analytics
