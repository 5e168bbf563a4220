package app.download

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.InputStream
import java.io.OutputStream

/** Files shared with the app. */
object FileUtils {
    /** The name of the file behind [uri]: the name its provider gives, else the last part of its path. */
    fun getFileName(context: Context, uri: Uri): String = context.contentResolver
        .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: ""

    /** Copies [input] to [output] and closes both. */
    fun copy(input: InputStream, output: OutputStream) {
        input.use { output.use { input.copyTo(output) } }
    }
}
