package h7

/** The lists of the app's database (app.repository.PlaylistRepository), under the name a track's list page uses. */
typealias PlaylistRepository = app.repository.PlaylistRepository
