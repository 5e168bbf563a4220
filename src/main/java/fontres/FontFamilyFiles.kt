package fontres

import androidx.core.content.res.FontResourcesParserCompat

/** A font family declared by its font files (androidx.core's parser entry). */
typealias FontFamilyFiles = FontResourcesParserCompat.FontFamilyFilesResourceEntry
