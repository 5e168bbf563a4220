package app.playback.tasks

import android.view.View
import com.at.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** When the exit panel is put away, the main screen shows the player again if it was hidden for the panel. */
class ExitPanelCallback(private val activity: MainActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState != BottomSheetBehavior.STATE_COLLAPSED && newState != BottomSheetBehavior.STATE_HIDDEN) return
        activity.exitPanelShown = false
        if (activity.playerHiddenForExit) {
            activity.playerHiddenForExit = false
            PlaybackController.setPlayerVisible(true)
            activity.bottomSheetBehavior?.setPeekHeight(activity.getBottomSheetPeekHeight())
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
}
