package com.at.components.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The player sheet's behavior: a touch that [touchInterceptor] takes (returns true for) stays
 * with the sheet's content and does not drag the sheet.
 */
class TouchInterceptorBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {
    var touchInterceptor: View.OnTouchListener? = null

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        if (touchInterceptor?.onTouch(child, event) == true) return false
        return super.onInterceptTouchEvent(parent, child, event)
    }
}
