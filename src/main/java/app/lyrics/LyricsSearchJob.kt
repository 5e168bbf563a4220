package app.lyrics

import androidx.activity.ComponentActivity
import app.download.ApiUrls
import app.download.ArtistInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LyricsSearchJob(searchQuery: String, activity: ComponentActivity) {
    // Builds prefix + encoded search + "+" + suffix. A non-String prefix or suffix throws on the
    // cast.
    val googleLyricsQuery = ApiUrls.googleLyricsQueryPrefix.value as String + ArtistInfo.encodeQuery(searchQuery) + "+" + ApiUrls.googleLyricsQuerySuffix.value as String
    // The activity is started on the main thread, with an empty AZ URL.
    withContext(Dispatchers.Main) {
        LyricsLauncher(activity, "", googleLyricsQuery, true)
    }
}
