package app.feed

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A list screen that loads its next page when scrolled to its end (see FeedScrollListener, which
 * keeps the counts and the load flag here). [adapter] shows the list.
 */
abstract class ListFragment : Fragment() {
    abstract val adapter: SearchResultsAdapter
    var layoutManager: LinearLayoutManager? = null
    var loadTriggered = false
    var visibleItemCount = 0
    var totalItemCount = 0

    /** Reloads the list. */
    abstract fun refresh()

    /** Shows the screen's tab [index]. */
    abstract fun selectTab(index: Int)
}
