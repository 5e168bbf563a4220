package units

/** A Compose TextUnit packed in a Long: the unit type in bits 32-39, the value's float bits below. */
object PackedUnit {
    fun rawType(packed: Long) = packed and 0xFF00000000L

    fun value(packed: Long) = Float.fromBits(packed.toInt())
}

/** Raw TextUnit types: 0 unspecified, 1 shl 32 sp, 2 shl 32 em. */
object UnitType {
    fun equal(type: Long, other: Long) = type == other
}
