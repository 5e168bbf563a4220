/*
 * Shows the adapter's rows in a plain vertical list built in code. An item touch helper reorders
 * the rows by up or down drags, and the rows reload on a background thread each time the page
 * starts. The adapter gets this fragment as its drag listener, so a drag begins when it calls
 * startDrag with a holder.
 */
package playlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.OnStartDragListener
import app.playlist.PlaylistAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The playlists tab's root page: the user's playlists, whose rows drag by their handle. */
class PlaylistsFragment : Fragment(), OnStartDragListener {
    private val adapter = PlaylistAdapter(this)
    /**
     * No swipe directions are given (0), so rows can only be dragged, never swiped away.
     */
    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun onMove(view: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            // Each step of a drag moves the row in the adapter at once, using the holders' current
            // adapter positions.
            adapter.move(from.bindingAdapterPosition, to.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) = Unit
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PlaylistsFragment.adapter
            touchHelper.attachToRecyclerView(this)
        }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the tab reloads the list.
        lifecycleScope.launch(Dispatchers.IO) { adapter.rebuild() }
    }

    override fun startDrag(holder: RecyclerView.ViewHolder) = touchHelper.startDrag(holder)
}
