package mainscreen

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.at.MainActivity

/** Touches on the cover-art pager go to the pager, so its pages swipe instead of the player sheet moving. */
class SheetTouchInterceptor(private val activity: MainActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val pager = activity.viewPager ?: return false
        val bounds = Rect()
        if (!pager.getGlobalVisibleRect(bounds) || !bounds.contains(event.rawX.toInt(), event.rawY.toInt())) return false
        activity.dispatchTouchToPager(event)
        return true
    }
}
