package results

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.artist.Track
import app.download.AppUtils
import app.ui.listeners.ClickDispatcher
import atradio.app.R
import com.bumptech.glide.Glide
import home.CellViewHolder

/**
 * The entries of a search's results page (tracks, albums, artists, playlists and links), shown in
 * [fragment]; a tap opens or plays the entry (ClickDispatcher kind 15).
 */
class SearchRowAdapter(val fragment: Fragment, val items: List<Track>) : RecyclerView.Adapter<CellViewHolder>() {
    /** Shown in [recyclerView], one entry under the other unless it is laid out already. */
    constructor(fragment: Fragment, items: List<Track>, recyclerView: RecyclerView) : this(fragment, items) {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CellViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_popular_cell, parent, false))

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        val track = items[position]
        holder.title.text = track.displayName()
        if (AppUtils.isFragmentActive(fragment)) Glide.with(fragment).load(track.imageUrl).centerCrop().into(holder.icon)
        holder.view.setOnClickListener(ClickDispatcher(15, this, holder))
    }
}
