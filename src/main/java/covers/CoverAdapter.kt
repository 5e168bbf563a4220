/*
 * Binds the artist covers to home_popular_cell rows: each row gets its item's title, the item's
 * image loaded by Glide when the fragment is active, and a click handler of kind 6 that receives
 * this adapter and the holder.
 */
package covers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.download.AppUtils
import app.home.TitledImage
import app.ui.listeners.ClickDispatcher
import atradio.app.R
import com.bumptech.glide.Glide
import home.CellViewHolder

/**
 * The artists' covers, shown in [fragment]; a tap opens the artist, the last cover a search for
 * artists (ClickDispatcher kind 6).
 */
class CoverAdapter(private val fragment: Fragment, val items: List<TitledImage>) : RecyclerView.Adapter<CellViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CellViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_popular_cell, parent, false))

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // Glide.with(fragment) ties the load to the fragment's lifecycle, so the image is loaded
        // only while AppUtils.isFragmentActive accepts the fragment.
        if (AppUtils.isFragmentActive(fragment)) Glide.with(fragment).load(item.image).centerCrop().into(holder.icon)
        holder.view.setOnClickListener(ClickDispatcher(6, this, holder))
    }
}
