package com.at

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store in tests: its audio rows are those of [files] that exist, its video rows
 * those of [videos], in the columns asked for; deleting a row deletes its file; [scans] counts the library's scans (their video queries).
 */
class DeviceMedia : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(projection ?: arrayOf("_id", "_data", "_display_name", "title")).apply {
            if ("video" in uri.pathSegments) scans++
            // The collection, or the one item of id N (content://media/external/audio/media/N)
            val id = uri.lastPathSegment?.toIntOrNull()
            (if ("audio" in uri.pathSegments) files else if ("video" in uri.pathSegments) videos else emptyList()).forEachIndexed { i, f ->
                if (f.exists() && (id == null || id == i + 1)) addRow(columnNames.map { c ->
                    when (c) { "_id", "album_id" -> i + 1L; "_data" -> f.path; "_display_name" -> f.name; "title" -> f.nameWithoutExtension; "artist" -> "Band"; "album" -> "Tape"; "_size" -> f.length(); else -> 1L }
                })
            }
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    /** As the media store does, deleting item N deletes its file and tells the observers of the store. */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) =
        (if (files.getOrNull((uri.lastPathSegment?.toIntOrNull() ?: 0) - 1)?.delete() == true) 1 else 0).also { context!!.contentResolver.notifyChange(uri, null) }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        val files = mutableListOf<File>()
        val videos = mutableListOf<File>()
        @Volatile var scans = 0

        /** Makes [list] the device's audio files and registers the store. */
        fun install(list: List<File>) {
            files.clear()
            files += list
            videos.clear()
            scans = 0
            Robolectric.setupContentProvider(DeviceMedia::class.java, "media")
        }
    }
}
