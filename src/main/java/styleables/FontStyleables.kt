package styleables

/** androidx.core's styleables, among them FontFamily and FontFamilyFont with their indices. */
typealias FontStyleables = androidx.core.R.styleable
