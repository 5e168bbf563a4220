package core

import app.artist.Track
import com.at.MainActivity

/** Opens the media editor on [track]; kept while the permission to write system settings is asked. */
class EditTrackAction(private val activity: MainActivity, private val track: Track, kind: Int) : () -> Unit {
    override fun invoke() = activity.openMediaEditor(track)
}
