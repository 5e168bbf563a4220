package app.utils

/** The form and dialog helpers of app.util.AppUtils, under the name the playlist picker uses. */
typealias AppUtils = app.util.AppUtils
