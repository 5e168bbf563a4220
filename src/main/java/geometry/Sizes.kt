package geometry

import androidx.compose.ui.geometry.Size

/** Width and height of a Size given as its packed value. */
object Sizes {
    fun width(size: Long) = Size(size).width

    fun height(size: Long) = Size(size).height
}
