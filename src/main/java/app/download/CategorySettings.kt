package app.download

import app.playback.tasks.PlaybackController

/** The genre the home screen lists first. */
object CategorySettings {
    /** The name (string resource) of the genre of the list being played, -1 when it has none. */
    fun selectedCategory() = ApiUrls.genreNameResIds()[PlaybackController.current.genreId] ?: -1
}
