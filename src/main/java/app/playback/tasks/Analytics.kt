package app.playback.tasks

/** The usage events of analytics.Analytics, under the name the downloads use. */
typealias Analytics = analytics.Analytics
