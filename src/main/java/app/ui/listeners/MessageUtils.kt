package app.ui.listeners

/** The toasts of ToastUtils, under the name the recognition screen uses. */
typealias MessageUtils = ToastUtils
