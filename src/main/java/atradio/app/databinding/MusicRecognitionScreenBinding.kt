/*
 * Inflates the recognition screen layout and gathers its root and eight child views into one
 * holder, each looked up once by id.
 */
package atradio.app.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import atradio.app.R

/**
 * The views of music_recognition_screen.
 */
class MusicRecognitionScreenBinding(
    val root: LinearLayout,
    val msContainer: RelativeLayout,
    val msAudioAnimation: ImageView,
    val msNotesAnimation: ImageView,
    val msStatus: TextView,
    val msNotFoundMascot: ImageView,
    val msNotFoundTitle: TextView,
    val msNotFoundDescription: TextView,
    val msTryAgain: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): MusicRecognitionScreenBinding {
            // A null parent with attachToRoot false returns a root that is unattached and has no
            // parent layout params, so the caller adds it somewhere itself.
            val root = inflater.inflate(R.layout.music_recognition_screen, null, false) as LinearLayout
            // The arguments follow the constructor's order, and an id missing from the layout
            // fails the non-null parameter check.
            return MusicRecognitionScreenBinding(
                root,
                root.findViewById(R.id.ms_container),
                root.findViewById(R.id.ms_audio_animation),
                root.findViewById(R.id.ms_notes_animation),
                root.findViewById(R.id.ms_status),
                root.findViewById(R.id.ms_not_found_mascot),
                root.findViewById(R.id.ms_not_found_title),
                root.findViewById(R.id.ms_not_found_description),
                root.findViewById(R.id.ms_try_again),
            )
        }
    }
}
