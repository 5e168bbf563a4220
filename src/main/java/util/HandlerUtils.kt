package util

/** The handler helpers of app.util2.ViewUtils, under the name the recognition view's reset uses. */
typealias HandlerUtils = app.util2.ViewUtils
