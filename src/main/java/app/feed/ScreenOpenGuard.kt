package app.feed

/** Set while a list screen is being opened, so a second tap does not open it again; the job that shows the screen clears it. */
object ScreenOpenGuard {
    @Volatile
    var isBusy = false
}
