package app.download

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import app.playback.tasks.ErrorReporter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLConnection

/** Media files shared with the app and the folders the app copies them to. */
object MediaFiles {
    val audioDir = lazy { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path + "/" }
    val videoDir = lazy { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).path + "/" }

    /**
     * The path of the file behind [uri]: a file uri's own, the media store's path of a content
     * uri, else the name its provider gives; "" when it cannot be read.
     */
    fun resolvePath(context: Context, uri: Uri): String {
        if (uri.scheme == "file") return uri.path ?: ""
        return try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (!cursor.moveToFirst()) return ""
                listOf(MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME).map { cursor.getColumnIndex(it) }
                    .filter { it >= 0 }.firstNotNullOfOrNull { cursor.getString(it)?.takeIf(String::isNotBlank) }
            } ?: ""
        } catch (e: Exception) {
            ErrorReporter.reportError(e, false)
            ""
        }
    }

    /** The MIME type told by the extension of [path], "" when unknown. */
    fun mimeType(path: String): String = URLConnection.guessContentTypeFromName(path) ?: ""

    /** The file at [path], its folder made when missing. */
    fun fileFor(path: String) = File(path).apply { parentFile?.mkdirs() }

    fun copyStream(input: InputStream, output: OutputStream) = input.copyTo(output)

    /** Copies the content of [uri] to [output]; false when it cannot be read. */
    fun writeTo(context: Context, uri: Uri, output: FileOutputStream) = try {
        context.contentResolver.openInputStream(uri)?.use { copyStream(it, output); true } ?: false
    } catch (e: IOException) {
        ErrorReporter.reportError(e, false)
        false
    }
}
