package intl

/** Compose's locale, holding a platform locale. */
typealias LocaleWrapper = androidx.compose.ui.text.intl.Locale
