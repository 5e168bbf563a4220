package pages

/** A list screen with tabs: the list screens of app.feed. */
typealias TracksFragment = app.feed.ListFragment
