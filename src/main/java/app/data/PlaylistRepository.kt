package app.data

/** The lists of the app's database (app.repository.PlaylistRepository), under the name the feed jobs use. */
typealias PlaylistRepository = app.repository.PlaylistRepository
