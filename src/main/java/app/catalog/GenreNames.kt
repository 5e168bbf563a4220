package app.catalog

import app.download.ApiUrls

/** Covers of a genre page's fixed entries, by genre code, for the genres that have a name of their own. */
object GenreNames {
    val artistCovers get() = covers("/g/j/jar/i/")
    val independentCovers get() = covers("/g/j/i/")

    private fun covers(path: String) = ApiUrls.genreNameResIds().keys.associateWith { ApiUrls.baseUrl() + path + it }
}
