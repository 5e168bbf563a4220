package genres

import android.content.Context
import app.download.ApiUrls

object GenreStrings {
    /** The string resource naming [genre] (in any case), -1 when no genre string has that text. */
    fun resourceId(context: Context, genre: String): Int =
        ApiUrls.genreNameResIds().values.firstOrNull { context.getString(it).equals(genre.trim(), true) } ?: -1
}
