package app.adapter

/** The entries of a genre page (BuildGenreListJob): the rows of a search's results page. */
typealias TrackAdapter = results.SearchRowAdapter
