package app.download

import app.database.PlaylistPresets

/** The genre shown when none is chosen: the first preset. */
object GenreDefaults {
    val defaultGenre get() = PlaylistPresets.genreItems.first()
}
