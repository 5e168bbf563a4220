package core

/** The two objects kept for the current session; a new main screen starts a new session with none. */
object SessionCache {
    var primary: Any? = null
    var secondary: Any? = null
}
