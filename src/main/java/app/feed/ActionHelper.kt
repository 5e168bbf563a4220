package app.feed

/** Set while a list screen is being opened, so a second tap does not open it again; the job that shows the screen clears it. */
object ActionHelper {
    @Volatile
    var isBusy = false
}
