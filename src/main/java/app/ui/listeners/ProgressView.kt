package app.ui.listeners

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.View
import app.ui.animation.AnimationUpdateDispatcher

/**
 * The listening pulse of the song recognition screen: a circle that grows from the centre and
 * fades while [progress] runs from 0 to 1, repeated while the view is attached and not [stopped].
 */
class ProgressView(context: Context) : View(context) {
    var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    var stopped = false
    var animator: ValueAnimator? = null
    val animationHandler = Handler(Looper.getMainLooper())

    /** Starts the pulse again with a new animator, also after it was stopped. */
    val animationRunnable = Runnable {
        stopped = false
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1500L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(AnimationUpdateDispatcher(this@ProgressView, 2))
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animationHandler.post(animationRunnable)
    }

    override fun onDetachedFromWindow() {
        animationHandler.removeCallbacksAndMessages(null)
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (stopped) return
        paint.alpha = ((1f - progress) * 255).toInt()
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f * progress, paint)
    }
}
