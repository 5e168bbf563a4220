package common

import app.download.ApiUrls

/** The addresses the home and list taps open, all on the app's base address. */
object AppSettings {
    fun baseUrl() = ApiUrls.baseUrl()

    /** The radio stations' list. */
    fun radioUrl() = baseUrl() + "/radio"

    /** What a file's path follows to make its shared address. */
    val urlPrefix = ApiUrls.Setting { baseUrl() + "/files" }
}
