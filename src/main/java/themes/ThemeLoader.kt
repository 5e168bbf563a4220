/*
 * Fetches the theme list from the service. An unsuccessful response, a null body or any thrown
 * error gives an empty list, and thrown errors are reported first.
 */
package themes

import app.playback.tasks.ErrorReporter

class ThemeLoader(val dataProvider: ThemeService) {
    suspend fun load(): List<Theme?> {
        val empty = emptyList<Theme?>()

        return try {
            val data = dataProvider.loadResult()
            if (data.isSuccessful) {
                data.body() ?: empty
            } else {
                empty
            }
        } catch (ex: Throwable) {
            ErrorReporter.reportError(ex, false, arrayOf<Array<String>>())
            empty
        }
    }
}
