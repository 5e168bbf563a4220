package helpers

/** The same as analytics.Analytics. */
typealias Analytics = analytics.Analytics
