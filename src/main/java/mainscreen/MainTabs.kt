/*
 * Lists the main screen's tabs in display order, each pairing a title string resource with an icon
 * drawable resource.
 */
package mainscreen

import atradio.app.R

/** The tabs of the main screen, in order. */
object MainTabs {
    class Tab(val titleRes: Int, val iconRes: Int)

    val tabs = listOf(
        Tab(R.string.best_c_music_hits, R.drawable.ic_hot_24),
        Tab(R.string.radio, R.drawable.play_circle_24),
        Tab(R.string.playlists, R.drawable.ic_history_24),
        Tab(R.string.offline_c_application, R.drawable.ic_volume_up_24),
        Tab(R.string.download, R.drawable.ic_file_download_24),
    )
}
