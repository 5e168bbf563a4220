package search

/** The kinds of search suggestion, as the suggestion list tells them apart. */
typealias SuggestionType = app.search.KeywordType
