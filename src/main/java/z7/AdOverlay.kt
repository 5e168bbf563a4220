package z7

import android.view.View
import atradio.app.R
import pages.MainPages

/** The ad banner's place over the main screen, and the search box's hint for the tab shown. */
object AdOverlay {
    /** The banner's container, once the ads are laid out. */
    var view: View? = null

    fun searchHintRes() = if (MainPages.currentTitle() == R.string.offline_c_application) R.string.search_my_songs else R.string.search_music
}
