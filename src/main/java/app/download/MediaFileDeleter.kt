/*
 * Deletes media files through the content resolver and looks up MediaStore IDs by file path. When
 * a delete throws RecoverableSecurityException, the URI is kept in pendingUri and the system
 * permission prompt is launched from the activity. The URI then stays there for whatever code
 * handles that result.
 */
package app.download

import android.app.RecoverableSecurityException
import android.net.Uri
import android.provider.BaseColumns
import android.provider.MediaStore

import com.at.MainActivity
import app.artist.Track

object MediaFileDeleter {

    var pendingUri: Uri? = null
    var pendingTrack: Track? = null

    fun deleteMedia(activity: MainActivity, uri: Uri) {
        try {
            com.at.BaseApplication.appContext?.applicationContext?.contentResolver?.delete(uri, null, null)
        }
        catch(e: RecoverableSecurityException) {
            // Ask the user for permission; the result arrives with request code 25003
            pendingUri = uri
            pendingTrack = null
            activity.startIntentSenderForResult(e.userAction.actionIntent.intentSender, 25003, null, 0, 0, 0, null)

        }
    }

    fun queryMediaId(activity: MainActivity, mediaType: MediaType, path: String): Long {
        // A path that contains the _T:_ marker is first resolved through MediaPaths, and the
        // result is matched against the _data column.
        val filePath = path.contains("_T:_").run { if(this) MediaPaths.resolveMarkedPath(path) else path }
        val queryUri = mediaType.run { if(this == MediaType.AUDIO) MediaStore.Audio.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI }
        val querySelection = "_data = '${MediaPaths.escapeForQuery(filePath)}'"
        val queryProjection = mediaType.run { if(this == MediaType.AUDIO) arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME) else arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)}
        val queryCursor = activity.contentResolver.query(queryUri, queryProjection, querySelection, null, null)
        // Returns the _ID of the first matching row, or -1 when the query returns no cursor or no
        // rows, and the cursor is closed before the value is returned.
        return (if(queryCursor != null && queryCursor.moveToFirst()) queryCursor.getLong(queryCursor.getColumnIndex(BaseColumns._ID)) else -1L).run {
            if(queryCursor != null && !queryCursor.isClosed) queryCursor.close()
            this
        }
    }

}
