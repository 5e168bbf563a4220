package fontresolve

/** Compose's font family resolver. */
typealias FontResolver = androidx.compose.ui.text.font.FontFamily.Resolver
