package common

/** Packs a Compose TextUnit: the raw unit [type] (bits 32-39) with [value]'s float bits below, as units.PackedUnit reads it. */
object UnitPacking {
    fun pack(type: Long, value: Float) = type or (value.toRawBits().toLong() and 0xFFFFFFFFL)
}
