package chat

/** The base of the chat screen: the app's base activity. */
typealias ActionHelper = app.ui.listeners.BaseActivity
