package menu

/** The holder the compat code makes in several forms, told apart by its kind. */
typealias SharedHelper = app.wrappers.DelegatingHolder
