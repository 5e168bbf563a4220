package mainscreen

import android.view.View
import com.at.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Follows the player sheet: its layout tracks the drag, and the video is placed again once the sheet settles. */
class SheetCallback(private val activity: MainActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
            activity.showPlayerPanel(false)
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) = activity.onBottomSheetSlide(slideOffset)
}
