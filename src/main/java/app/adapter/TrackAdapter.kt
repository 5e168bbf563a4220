package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.artist.Track
import app.feed.loadPlaylistCoroutine
import atradio.app.R
import com.at.MainActivity
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pages.ActionHelper

/**
 * Shows the entries of a genre page as cover and title. A tap opens the entry's list: the list at
 * its address, or for the "all songs" and "trending" entries, which have none, those pages.
 */
class TrackAdapter(
    private val fragment: Fragment,
    private val tracks: List<Track>,
    recyclerView: RecyclerView,
) : RecyclerView.Adapter<TrackAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.pri_icon)
        val name: TextView = view.findViewById(R.id.pri_name)
    }

    init {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun getItemCount() = tracks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.home_popular_cell, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val track = tracks[position]
        holder.name.text = track.title
        Glide.with(fragment).load(track.imageUrl).into(holder.icon)
        holder.itemView.setOnClickListener { open(track) }
    }

    private fun open(track: Track) {
        val activity = fragment.activity as? MainActivity ?: return
        when {
            track.url.isNotEmpty() -> activity.lifecycleScope.launch(Dispatchers.IO) {
                loadPlaylistCoroutine(activity, track.url, track.title, false)
            }
            track.type == "all_songs" -> ActionHelper.openAllSongs(track.label, true, false)
            // 172800000 ms is 48 hours, as for the trending cells elsewhere.
            else -> ActionHelper.openTrending(172800000L, track.label, "popular", track.genreCode)
        }
    }
}
