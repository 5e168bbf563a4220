package app.top

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shelf.ShelfViewHolder
import app.ui.home.ShortcutAdapter
import atradio.app.R

/**
 * The first row of the home list: the shortcuts (ShortcutAdapter) in a slider that moves on by
 * one every 5 s, posted on [handler] so that removing its callbacks stops it.
 */
class TopAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var fragment: Fragment
    lateinit var handler: Handler

    override fun getItemCount() = 1

    override fun getItemViewType(position: Int) = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ShelfViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_cell, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val list = (holder as ShelfViewHolder).recyclerView
        list.layoutManager = LinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
        list.adapter = ShortcutAdapter(list.context).also { it.fragment = fragment }
        handler.postDelayed({ slide(list) }, 5000)
    }

    /** Shows the next shortcut, after the last one the first, and posts the next step. */
    private fun slide(list: RecyclerView) {
        val count = list.adapter?.itemCount ?: return
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        list.smoothScrollToPosition((first + 1) % count)
        handler.postDelayed({ slide(list) }, 5000)
    }
}
