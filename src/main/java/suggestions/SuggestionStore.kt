package suggestions

/** The search queries suggested on the home screen, shuffled at start. */
object SuggestionStore {
    var queries = arrayOf<String>()
}
