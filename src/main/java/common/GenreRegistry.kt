package common

import app.download.ApiUrls
import atradio.app.R
import com.at.BaseApplication

/** What the genre chips open, by genre code: a genre page, a remote list, or the radio. */
object GenreRegistry {
    /** A chip's target: [name] labelled [labelRes], its list at [url]; [kind] "r" is a remote list. */
    class Genre(val name: String, val labelRes: Int, val url: String, val kind: String)

    val radio = Genre("radio", R.string.radio, "", "r")

    /** The targets of [codes]: "radio" is the radio, a named genre its page, any other code a remote list at that address. */
    fun all(codes: List<String>) = codes.map { code ->
        val labelRes = ApiUrls.genreNameResIds()[code]
        when {
            code == radio.name -> radio
            labelRes == null -> Genre(code, R.string.music, code, "r")
            else -> Genre(BaseApplication.appContext?.getString(labelRes) ?: code, labelRes, ApiUrls.genreUrl(code), "g")
        }
    }
}
