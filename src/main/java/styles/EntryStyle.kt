package styles

/** Reads a font entry's weight and slant: the same as typeface.FontStyleReader. */
typealias EntryStyle = typeface.FontStyleReader
