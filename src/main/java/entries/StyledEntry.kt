package entries

/** One font file of a font family resource, with its weight and slant. */
typealias StyledEntry = androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry
