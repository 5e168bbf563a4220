package utils

import app.download.ArtistInfo

/** Query text helpers, as ArtistInfo has them. */
object TextTools {
    /** [text] with its runs of white space as single spaces, trimmed, in lower case when [lowerCase]. */
    fun normalize(text: String, lowerCase: Boolean) = ArtistInfo.format(text, lowerCase)
    fun encodeQuery(text: String) = ArtistInfo.encodeQuery(text)
}
