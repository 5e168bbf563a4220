package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.at.MainActivity
import pages.MainPages

/**
 * The list screen most screens open: the tracks of a playlist (a search's results, a genre, a
 * feed, a stored list) in a RecyclerView, loading its next page when scrolled to its end. While
 * the list is edited its rows can be dragged.
 */
class PlayerFragment : ListFragment(), OnStartDragListener {
    override val adapter = SearchResultsAdapter(this)
    val searchAdapter get() = adapter
    val resultsAdapter get() = adapter
    val playlistRef get() = adapter
    val searchView = SearchHeader()

    /** The search chips at the top of the list, which a search's results have (SearchResultsAdapter's header row). */
    inner class SearchHeader {
        fun isShowing() = adapter.isSearching() && isVisible
    }

    private val dragHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun isLongPressDragEnabled() = false

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            adapter.moveRow(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            adapter.scheduleRefresh()
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        val manager = LinearLayoutManager(inflater.context)
        layoutManager = manager
        list.layoutManager = manager
        list.adapter = adapter
        list.addOnScrollListener(FeedScrollListener(this, activity as? MainActivity))
        dragHelper.attachToRecyclerView(list)
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.rebuildItems(adapter.searchState)
        adapter.loadIfAttached()
    }

    override fun refresh() {
        adapter.isRefreshing = true
        adapter.loadIfAttached()
    }

    override fun selectTab(index: Int) {
        MainPages.viewPager?.currentItem = index
    }

    /** Folds the search chips and the footer away, as for the small picture-in-picture window. */
    fun collapse() = adapter.setHeaderFooterVisible(false)

    override fun startDrag(holder: RecyclerView.ViewHolder) = dragHelper.startDrag(holder)
}
