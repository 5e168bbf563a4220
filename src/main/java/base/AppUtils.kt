package base

/** The app's general helpers, app.download.AppUtils. */
typealias AppUtils = app.download.AppUtils
