package fontinfo

/** One font a font provider returned: its URI, weight and slant. */
typealias FontResult = androidx.core.provider.FontsContractCompat.FontInfo
