package media

import java.util.Locale

/** The index of the media files on the device, kept in the track table (see app.library.scan). */
class MediaIndex {
    companion object {
        /** [genre] as an event key: lower case, each run of other characters than letters and digits as one "_". */
        fun normalizeGenre(genre: String) =
            genre.lowercase(Locale.ROOT).replace(Regex("[^\\p{L}\\p{N}]+"), "_").trim('_')
    }
}
