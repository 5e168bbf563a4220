package utils

import app.download.ApiUrls
import com.at.BaseApplication

/** The app's genres by their two-letter codes. */
object Genres {
    /** The name of the genre [code], "" for a code that names none. */
    fun fromCode(code: String): String {
        val res = ApiUrls.genreNameResIds()[code] ?: return ""
        return BaseApplication.appContext?.getString(res) ?: ""
    }
}
