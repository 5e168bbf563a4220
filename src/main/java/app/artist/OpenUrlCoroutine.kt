/*
 * Passes the URL and activity to ToastUtils.openUrl with four fixed boolean flags and does nothing
 * else.
 */
package app.artist

import app.ui.listeners.ToastUtils
import com.at.MainActivity

/** Opens [url] from [activity]. */
internal class OpenUrlCoroutine(private val activity: MainActivity, private val url: String) {
    fun run() {
        ToastUtils.openUrl(
            activity,
            url,
            true,
            false,
            false,
            true,
        )
    }
}
