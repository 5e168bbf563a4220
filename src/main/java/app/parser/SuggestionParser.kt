package app.parser

import org.json.JSONArray

/** Reads the suggestion answers of the content backend: a JSON array of names. */
object SuggestionParser {
    /** The names in [json], none for a blank answer; JSONException when it is not such an array. */
    fun parseSuggestions(json: String): List<String> {
        if (json.isBlank()) return emptyList()
        val names = JSONArray(json)
        return (0 until names.length()).map { names.getString(it) }
    }
}
