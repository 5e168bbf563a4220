package repository

/** The lists of the app's database (app.repository.PlaylistRepository), under the name the feed pages use. */
typealias PlaylistRepository = app.repository.PlaylistRepository
