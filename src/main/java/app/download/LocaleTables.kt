package app.download

import java.text.DecimalFormat

/**
 * Initializers of LocaleHelper's tables. The letter tables map each letter from 'A' to 'z' to
 * itself, so the codes hidden through them stay as written.
 */
object LocaleTables {
    private val sameLetters = { ByteArray('z' - 'A' + 1) { ('A' + it).code.toByte() } }
    val alphabetFactory = sameLetters
    val altAlphabetFactory = sameLetters
    val extraTableFactory = sameLetters
    val spareTableFactory = sameLetters
    val regionCodesFactory = { HashSet(AppConfig.supportedCountries) }

    /** Counts shortened to thousands, millions...: one decimal at most, e.g. "1.5". */
    val numberFormatFactory = { DecimalFormat("0.#") }
}
