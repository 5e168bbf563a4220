package app.download

import app.database.PlaylistPresets
import app.playback.tasks.PlaybackController

/** The genre of the list being played. */
object GenreSelection {
    /** Its position among the presets, -1 when the list is not one of them. */
    fun currentIndex() = PlaybackController.current.genreId.let { id -> PlaylistPresets.genreItems.indexOfFirst { id.isNotEmpty() && it.key == id } }
}
