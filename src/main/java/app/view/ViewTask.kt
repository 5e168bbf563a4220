/*
 * Runs one view action chosen by mode, when called or posted as a Runnable: showing the soft
 * keyboard, fading the view out, or focusing the view and showing the keyboard on a later pass.
 */
package app.view

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager

import content.ContextHelper

class ViewTask(@JvmField val view: View, @JvmField val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
            1 -> (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
            2 -> {
                val alphaAnimation = AlphaAnimation(1f, 0f)
                alphaAnimation.setDuration(1000L)
                view.startAnimation(alphaAnimation)
                view.visibility = View.INVISIBLE
            }
            // Mode 3 acts only on a focused view and, like the default branch, posts mode 4 so the
            // keyboard request runs after the current message.
            3 -> if (view.isFocused) {
                view.post(ViewTask(view, 4))
            }
            // Nothing happens if no input method service is found.
            4 -> ContextHelper.getService(view.context, InputMethodManager::class.java).apply {
                if (this != null) {
                    this.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                }
            }
            else -> {
                view.requestFocus()
                view.post(ViewTask(view, 4))
            }
        }
    }
}
