package screens

import app.search.FragmentGenreSuggestionSource
import atradio.app.R
import com.at.MainActivity
import pages.MainPages

/** The download tab's root page: the genre presets (PlaylistPresets.getItems()), each opening its genre's list. */
object DownloadScreen {
    /** Puts the page into the download tab unless the tab already shows one. */
    fun open(activity: MainActivity) = MainActivity.showRootIfEmpty(MainPages.adapter?.pageFor(R.string.download)) {
        activity.createSearchFragment().also { it.source = FragmentGenreSuggestionSource(it) }
    }
}
