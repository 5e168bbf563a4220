package fontres

/** One font file of a font family resource. */
typealias FontFileResource = FontFileEntry
