/*
 * Wraps a path string as a File, without creating or checking anything on disk.
 */
package app.download

import java.io.File

object StorageUtils {
    fun toFile(path: String) = File(path)
}
