package com.at.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row (the player's lyrics button) drawn with a rounded border that fades from a colour to
 * white; while its feature is on, the row is filled with the colour instead.
 */
class GradientBorderLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    var hasBorder = false
        private set
    private var color = 0
    private var filled = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    init {
        setWillNotDraw(false)
    }

    /** Shows the border in [color]; with [show] false the row has none. */
    fun setBorderColor(color: Int, show: Boolean) {
        this.color = color
        hasBorder = show
        invalidate()
    }

    /** The lyrics button's look: filled with [color] while the lyrics are shown, else bordered. */
    fun setLyricsState(color: Int, lyricsShown: Boolean) {
        filled = lyricsShown
        visibility = VISIBLE
        setBorderColor(color, true)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!hasBorder) return
        val stroke = resources.displayMetrics.density * 1.5f
        bounds.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        paint.style = if (filled) Paint.Style.FILL else Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.shader = if (filled) null else LinearGradient(0f, 0f, width.toFloat(), 0f, color, Color.WHITE, Shader.TileMode.CLAMP)
        paint.color = color
        canvas.drawRoundRect(bounds, height / 2f, height / 2f, paint)
    }
}
