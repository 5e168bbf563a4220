package mainscreen

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.at.MainActivity

/** Hides the player sheet while the keyboard takes the lower part of the screen, and shows it again after. */
class RootLayoutListener(private val rootView: View, private val activity: MainActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        val keyboardShown = rootView.height - visible.bottom > rootView.height / 4
        activity.bottomSheetView?.visibility = if (keyboardShown) View.GONE else View.VISIBLE
    }
}
