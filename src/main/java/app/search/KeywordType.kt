package app.search

/** Where a keyword row comes from: a search made before, the backend's trending keywords, or a suggestion. */
enum class KeywordType { HISTORY, TRENDING, SUGGESTION }
