package fonts

/** A request for a downloadable font (androidx.core). */
typealias FontQuery = androidx.core.provider.FontRequest
