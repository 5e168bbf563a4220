package app.playback.tasks

/** The player's cover-art pager: tasks.PlaylistPagerAdapter. */
typealias PlayerPagerAdapter = tasks.PlaylistPagerAdapter
