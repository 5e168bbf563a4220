/*
 * Routes each ValueAnimator tick to one of several animated targets, with kind choosing both the
 * update and the type the target is cast to. Kind 0 refreshes an animated drawable, kind 2 feeds a
 * float into a progress view, kind 3 animates a clipping corner radius, kind 4 fades a drawer
 * scrim, and kind 1 or any other kind sets a view background from an Int value.
 */
package app.ui.animation

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.ui.listeners.ProgressView
import com.google.android.material.animation.AnimationUtils
import com.google.android.material.internal.ClippableRoundedCornerLayout
import com.google.android.material.navigation.DrawerLayoutUtils
import graphics.ColorUtils

class AnimationUpdateDispatcher(
    val target: Drawable.Callback,
    val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val drawable = target as AnimatedDrawable
                // In ENABLED mode only a redraw is requested; otherwise the animator's progress is
                // pushed to the state controller, and nothing happens while that controller is
                // null.
                if (drawable.updateMode == ToggleMode.ENABLED) {
                    drawable.invalidateSelf()
                } else {
                    drawable.stateController?.setProgress(drawable.animator.animatedProgress())
                }
            }
            2 -> {
                val progressView = target as ProgressView
                progressView.progress = animation.animatedValue as Float
                progressView.invalidate()
            }
            3 -> {
                val view = target as ClippableRoundedCornerLayout
                val radius = animation.animatedValue as Float
                view.updateClipBoundsAndCornerRadius(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat(), radius)
            }
            4 -> {
                val drawerLayout = target as DrawerLayout
                val fraction = animation.animatedFraction
                // The constant's alpha byte (ushr 24) is lerped toward 0 by the fraction, so at
                // fraction 0 the scrim keeps that alpha and at 1 it is fully transparent.
                val blendedColor = ColorUtils.withAlpha(
                    -1728053248,
                    AnimationUtils.lerp(-1728053248 ushr 24, 0, fraction)
                )
                drawerLayout.setScrimColor(blendedColor)
            }

            else -> (target as View).setBackgroundColor(animation.animatedValue as Int)
        }
    }
}
