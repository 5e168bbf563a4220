package typeface

/** Reads the weight and slant of one font entry, for picking the entry closest to a style. */
interface FontStyleReader {
    fun getWeight(font: Any): Int
    fun isItalic(font: Any): Boolean
}
