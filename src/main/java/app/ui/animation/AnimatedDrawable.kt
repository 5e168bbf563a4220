package app.ui.animation

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable

/** How an AnimatedDrawable follows its animator: ENABLED redraws it on each frame. */
enum class ToggleMode { ENABLED, DISABLED }

/** A drawable played by [animator]; an AnimationUpdateDispatcher of kind 0 moves it on each frame. */
abstract class AnimatedDrawable : Drawable() {
    abstract val updateMode: ToggleMode
    /** Takes the progress when the drawable does not redraw itself; null when there is nothing to move. */
    abstract val stateController: ProgressTarget?
    abstract val animator: ProgressAnimator

    fun interface ProgressTarget {
        fun setProgress(progress: Float)
    }

    abstract class ProgressAnimator : ValueAnimator() {
        /** Where the animation is, from 0 to 1, whatever its direction and speed. */
        abstract fun animatedProgress(): Float
    }
}
