package app.download

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * The colours of the lyrics panel's buttons: their fill, and the gradient of the border of the
 * lyrics search button, from the app's orange to yellow.
 */
object AppColors {
    val buttonBackground = mutableStateOf(Color(0x66000000))

    fun gradientStart() = Color(0xFFFF5722)
    fun gradientMiddle() = Color(0xFFFF9800)
    fun gradientEnd() = Color(0xFFFFEB3B)
}
