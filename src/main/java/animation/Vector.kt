package animation

/** The values of an animated quantity, one per dimension. */
class Vector(private vararg val values: Float) {
    fun size() = values.size

    operator fun get(index: Int) = values[index]
}
