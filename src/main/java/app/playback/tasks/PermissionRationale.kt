package app.playback.tasks

import app.download.PermissionUtils
import atradio.app.R

object PermissionRationale {
    /** Why song recognition needs the microphone. */
    val rationale = PermissionUtils.Rationale(R.string.record_audio_rationale)
}
