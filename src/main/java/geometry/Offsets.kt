package geometry

import androidx.compose.ui.geometry.Offset

/** Reads of pointer positions, with differences given as packed Offset values. */
object Offsets {
    val ZERO = Offset.Zero.packedValue

    fun x(offset: Offset) = offset.x

    fun y(offset: Offset) = offset.y

    fun minus(a: Offset, b: Offset) = (a - b).packedValue
}
