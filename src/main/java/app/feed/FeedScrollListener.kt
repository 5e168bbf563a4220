/*
 * Watches downward scrolls and fires a page load once the last item comes into view, using the
 * fragment's loadTriggered flag so the load fires only once. When loading goes ahead, it logs a
 * continuation event and runs RefillFeedAction on the IO dispatcher, which later clears the flag.
 */
package app.feed

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.fetch.PlaylistUtils
import com.at.MainActivity
import analytics.Analytics.logEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedScrollListener(private val fragment: ListFragment, private val activity: MainActivity?) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) {
            fragment.visibleItemCount = fragment.layoutManager?.childCount ?: 0
            fragment.totalItemCount = fragment.layoutManager?.itemCount ?: 0
            val visiblePosition = fragment.layoutManager?.findFirstVisibleItemPosition() ?: 0
            // Fires at the end of the list: with 10 children visible, first position 90 and 100
            // items, 10 + 90 >= 100 triggers.
            if (!fragment.loadTriggered && fragment.visibleItemCount + visiblePosition >= fragment.totalItemCount) {
                fragment.loadTriggered = true
                val controller = fragment.adapter
                if (controller.hasMoreTracks()) {
                    // Posted so the adapter change runs after the current scroll callback rather
                    // than inside it.
                    recyclerView.post { controller.setProgressVisible(false) }
                } else {
                    recyclerView.post { controller.setProgressVisible(true) }
                    val type = controller.pageType
                    // Labels are only looked up for page types 1..20
                    val key = if (type > 0 && type < 21) PlaylistUtils.tabKeys[type] else ""
                    // For page types outside 1..20 the event name is just "continuation_".
                    logEvent("continuation_" + key)
                    val act = activity
                    if (act != null) {
                        act.lifecycleScope.launch(Dispatchers.IO) {
                            RefillFeedAction(this, fragment, act).run()
                        }
                    }
                }
            }
        }
    }
}
