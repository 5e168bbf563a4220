package app.download

import java.util.Locale

/** The query part that asks the content backend for the lists of [locale]'s language and country. */
fun LocaleHelper.localeParam(locale: Locale?) = "lang=${locale?.language.orEmpty()}&country=${locale?.country.orEmpty()}"
