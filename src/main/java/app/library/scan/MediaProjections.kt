/*
 * Lists the columns read from the media store, and their values are read by position, so the order
 * matters.
 */
package app.library.scan

import android.provider.MediaStore

/** The media-store columns DebouncedChangeObserver reads, by position. */
object MediaProjections {
    /**
     * Audio and video agree on positions 1 to 4 but differ after that: SIZE is sixth for audio and
     * last for video.
     */
    val AUDIO_PROJECTION = arrayOf(
        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATE_ADDED,
        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE,
        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
    )
    val VIDEO_PROJECTION = arrayOf(
        MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.ALBUM,
        MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.SIZE,
    )
}
