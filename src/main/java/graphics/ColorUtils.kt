package graphics

object ColorUtils {
    /** [color] with its alpha replaced by [alpha] (0 to 255). */
    fun withAlpha(color: Int, alpha: Int) = androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha)
}
