package units

import common.UnitPacking

/** Raw TextUnit types, compared as [UnitType] does. */
object UnitTypes {
    fun isSame(type: Long, other: Long) = UnitType.equal(type, other)
}

/** Packed TextUnit values: UNSPECIFIED has no unit and a NaN value. */
object UnitValues {
    val UNSPECIFIED = UnitPacking.pack(0L, Float.NaN)
}
