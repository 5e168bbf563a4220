package mainscreen

import android.view.View
import com.at.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ii.showBatteryPrompt

/** Follows the player sheet: its layout tracks the drag, and is laid out again, with the video placed, once the sheet settles. */
class SheetCallback(private val activity: MainActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
            activity.slideOffset = if (newState == BottomSheetBehavior.STATE_EXPANDED) 1f else 0f
            activity.refreshLayoutState()
            activity.showPlayerPanel(false)
        }
        // The player sheet, opened, offers to let the music play on in the background
        if (newState == BottomSheetBehavior.STATE_EXPANDED) showBatteryPrompt()
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) = activity.onBottomSheetSlide(slideOffset)
}
