/*
 * Fetches the theme list on the IO dispatcher through the shared MediaFetcher client and wraps it
 * in a Retrofit Response. A failing HTTP status gives an error response with the body text, and a
 * success gives the parsed themes.
 */
package themes

import app.download.ApiUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONArray
import retrofit2.Response
import java.io.IOException

/**
 * The themes the content backend offers, at "themes" on the base address: a JSON array of
 * {"id", "name", "url", "transparency", "blur"}.
 */
class ThemeService {
    suspend fun loadResult(): Response<List<Theme>> = withContext(Dispatchers.IO) {
        val raw = ClientFactory.get().request(null, ApiUrls.resolveUrl("themes"), false, null)
            ?: throw IOException("no answer for the themes")
        raw.use {
            val text = it.body?.string().orEmpty()
            // The body is read before the status check so that an error response keeps the
            // server's text, and use closes the raw response on both paths.
            if (!it.isSuccessful) return@use Response.error(text.toResponseBody(), it)
            val items = JSONArray(text)
            Response.success(List(items.length()) { i ->
                val item = items.getJSONObject(i)
                Theme(
                    name = item.optString("name"), url = item.optString("url"), id = item.optInt("id", -1),
                    transparency = item.optInt("transparency", 19), blur = item.optInt("blur", 0),
                )
            }, it)
        }
    }
}
