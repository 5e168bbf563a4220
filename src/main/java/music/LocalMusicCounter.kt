package music

import android.content.Context
import android.provider.MediaStore
import kotlinx.coroutines.CoroutineScope

/** Counts the music files on the device; run it off the main thread. */
class LocalMusicCounter(private val context: Context) : suspend (CoroutineScope) -> Number {
    override suspend fun invoke(scope: CoroutineScope): Number =
        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Media._ID),
            MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null
        )?.use { it.count } ?: 0
}
