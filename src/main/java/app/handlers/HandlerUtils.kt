package app.handlers

/** The handler helpers of app.util2.ViewUtils, under the name the recognition screen uses. */
typealias HandlerUtils = app.util2.ViewUtils
