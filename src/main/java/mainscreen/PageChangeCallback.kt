package mainscreen

import androidx.viewpager2.widget.ViewPager2
import app.home.HomeFragment
import atradio.app.R
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import host.HostFragment
import pages.MainPages
import playlist.PlaylistsFragment
import screens.DownloadScreen

/**
 * Follows a pager of the main screen. Mode 1, the tabs: the toolbar takes the tab's title and an
 * empty tab gets its first screen. Mode 0, the cover art: swiping to another cover plays that track.
 */
class PageChangeCallback(private val activity: MainActivity, private val mode: Int) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        if (mode == 0) {
            if (position != Options.playlistPosition) PlayerService.instance?.playAt(position, 0L)
            return
        }
        val root: (() -> Any?)? = when (MainPages.currentTitle()) {
            R.string.best_c_music_hits -> { { HomeFragment() } }
            R.string.radio -> { { activity.createSearchFragment() } }
            R.string.playlists -> { { PlaylistsFragment() } }
            R.string.offline_c_application -> { { MainActivity.createLocalPage() } }
            R.string.download -> { DownloadScreen.open(activity); null }
            else -> null
        }
        if (root != null) MainActivity.showRootIfEmpty(MainPages.currentFragment() as HostFragment?, root)
        activity.updateTabTitle(position)
    }
}
