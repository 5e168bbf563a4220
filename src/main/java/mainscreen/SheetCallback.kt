package mainscreen

import android.view.View
import com.at.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ii.showBatteryPrompt

/** Follows the player sheet: its layout tracks the drag, and the video is placed again once the sheet settles. */
class SheetCallback(private val activity: MainActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
            activity.showPlayerPanel(false)
        }
        // The player sheet, opened, offers to let the music play on in the background (J63)
        if (newState == BottomSheetBehavior.STATE_EXPANDED) showBatteryPrompt()
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) = activity.onBottomSheetSlide(slideOffset)
}
