package app.download

import java.io.Closeable
import okhttp3.ResponseBody

object IoUtils {
    /** Closes [closeable], if any; a failure to close is ignored. */
    fun closeQuietly(closeable: Closeable?) {
        runCatching { closeable?.close() }
    }

    fun closeBody(body: ResponseBody?) = closeQuietly(body)
}
