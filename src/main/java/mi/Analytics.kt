package mi

/** The same as analytics.Analytics. */
typealias Analytics = analytics.Analytics
