package repository

import android.os.Handler
import app.playback.tasks.PlaybackController
import s2.ListHelper

object SearchRepository {
    /** The handler of the search's delayed work; the main screen clears it when it goes. */
    var handler: Handler? = null

    /** Shows the current track in the several-players view. */
    fun openMultiView() = ListHelper.openSplitScreen(PlaybackController.currentTrack())
}
