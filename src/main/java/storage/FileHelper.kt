/*
 * Wrappers over TypefaceCompatUtil that return false for a null stream or null resources instead
 * of calling it.
 */
package storage

import android.content.Context
import android.content.res.Resources
import androidx.core.graphics.TypefaceCompatUtil
import java.io.Closeable
import java.io.File
import java.io.InputStream

/** Temp files for loading fonts (androidx.core's TypefaceCompatUtil). */
object FileHelper {
    fun getTempFile(context: Context): File? = TypefaceCompatUtil.getTempFile(context)

    fun copyStream(stream: InputStream?, file: File) = stream != null && TypefaceCompatUtil.copyToFile(file, stream)

    fun copyResource(file: File, resources: Resources?, id: Int) = resources != null && TypefaceCompatUtil.copyToFile(file, resources, id)

    /**
     * Closes and ignores any IOException; a null closeable is accepted.
     */
    fun closeQuietly(closeable: Closeable?) = TypefaceCompatUtil.closeQuietly(closeable)
}
