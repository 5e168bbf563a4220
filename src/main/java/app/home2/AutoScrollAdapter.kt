package app.home2

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shelf.ShelfHeaderAdapter
import app.shelf.ShelfViewHolder
import app.tasks.ShowGenreRowTask
import atradio.app.R

/** Shelf row holding the genre tiles; [autoScroll] advances the row and posts a follow-up after 15 seconds. */
class AutoScrollAdapter(
    fragment: Fragment,
    val handler: Handler,
) : ShelfHeaderAdapter(3, fragment) {

    /**
     * Every bind starts a new load of the genre list, and the result is delivered to this holder
     * through ShowGenreRowTask.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ShelfViewHolder
        vh.recyclerView.layoutManager = LinearLayoutManager(fragment.context, RecyclerView.HORIZONTAL, false)
        launchLoad(
            task = { loadGenreList(this) },
            onResult = ShowGenreRowTask(19, this, vh),
        )
    }

    fun autoScroll(adapter: FeedAdapter, recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        var firstVisible = layoutManager.findFirstVisibleItemPosition()
        // Each step moves five positions past the first visible item.
        recyclerView.smoothScrollToPosition(firstVisible + 5)

        val runnable = Runnable { autoScroll(adapter, recyclerView) }
        // The next step runs 15000 ms later on this handler, so removing its callbacks stops the
        // cycle.
        handler.postDelayed(runnable, 15000)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_cell, parent, false)
        return ShelfViewHolder(itemView)
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
