package textlayout

/** Compose's text style. */
typealias TextStyleSpec = androidx.compose.ui.text.TextStyle
