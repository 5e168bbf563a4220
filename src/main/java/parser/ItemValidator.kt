package parser

import app.artist.Track

object ItemValidator {
    private val videoId = Regex("[\\w-]{11}")

    /** A scraped item worth listing: an 11-character video id and a title. */
    fun isValid(track: Track) = videoId.matches(track.id) && track.title.isNotBlank()
}
