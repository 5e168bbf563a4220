/*
 * Routes clicks on the local tracks page by type. Types 0 and 1 shuffle every track in the page's
 * list, or nothing if that list does not exist yet. Type 2 and any other value open the sort
 * dialog, which passes the chosen order to owner.sortBy.
 */
package velnevia

import android.view.View

import com.at.BaseApplication
import com.at.components.options.Options

import analytics.Analytics

import app.playback.tasks.ArtworkResolver

import screens.SortOrderDialog

class TracksClickListener(
    val owner: TracksPageFragment,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                ArtworkResolver.shuffleAll(owner.listFragment?.resultsAdapter?.searchState?.tracks ?: emptyList())
            }

            1 -> {
                ArtworkResolver.shuffleAll(owner.listFragment?.resultsAdapter?.searchState?.tracks ?: emptyList())
            }

            2 -> {
                Analytics.showDialog(SortOrderDialog(Options.localTracksOrder, owner::sortBy), BaseApplication.mainActivity, "")
            }

            else -> {
                Analytics.showDialog(SortOrderDialog(Options.localTracksOrder, owner::sortBy), BaseApplication.mainActivity, "")
            }
        }
    }
}
