/*
 * Both members pass their arguments unchanged to Analytics, so they behave as Analytics.showDialog
 * and Analytics.openLyrics do, including with a null activity or track.
 */
package helpers

import androidx.activity.ComponentActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.artist.Track
import analytics.Analytics

/** The drawer's dialog and lyrics actions, as analytics.Analytics has them. */
object UiHelpers {
    fun showDialogFragment(dialog: DialogFragment, activity: FragmentActivity?, tag: String) = Analytics.showDialog(dialog, activity, tag)
    fun openLyrics(activity: ComponentActivity, track: Track?, mask: Int) = Analytics.openLyrics(activity, track, mask)
}
