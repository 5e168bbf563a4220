package fontres

import androidx.core.content.res.FontResourcesParserCompat

/** androidx.core's font parser entries: any family, a downloadable one, and one font file. */
typealias FontFamilyEntry = FontResourcesParserCompat.FamilyResourceEntry
typealias ProviderFontFamily = FontResourcesParserCompat.ProviderResourceEntry
typealias FontFileEntry = FontResourcesParserCompat.FontFileResourceEntry
