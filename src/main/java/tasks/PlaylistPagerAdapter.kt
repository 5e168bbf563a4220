/*
 * Each page is a full-size FrameLayout built in code that holds one center-cropped ImageView.
 * Binding tags the frame with its position and loads that track's artwork through Glide, showing a
 * placeholder until it arrives.
 */
package tasks

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.fetch.Playlist
import atradio.app.R
import com.at.MainActivity
import com.bumptech.glide.Glide

/**
 * The player's cover-art pager: a page per track of [playlist], tagged with its position, its
 * cover in R.id.pi_cover_art_holder.
 */
class PlaylistPagerAdapter(private val activity: MainActivity, private val playlist: Playlist) :
    RecyclerView.Adapter<PlaylistPagerAdapter.Page>() {
    class Page(val frame: FrameLayout) : RecyclerView.ViewHolder(frame)

    /**
     * Returns null for a position outside the list, unlike binding, which indexes the tracks
     * directly.
     */
    fun getTrack(position: Int) = playlist.tracks.getOrNull(position)

    /**
     * One page per track, so an empty playlist gives no pages.
     */
    override fun getItemCount() = playlist.tracks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Page(FrameLayout(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(ImageView(parent.context).apply { id = R.id.pi_cover_art_holder; scaleType = ImageView.ScaleType.CENTER_CROP })
    })

    override fun onBindViewHolder(holder: Page, position: Int) {
        holder.frame.tag = position
        val cover = holder.frame.findViewById<ImageView>(R.id.pi_cover_art_holder)
        // Loading is skipped once the activity is destroyed, because Glide.with rejects a
        // destroyed activity; the cover then keeps whatever it showed.
        if (!activity.isDestroyed) Glide.with(activity).load(playlist.tracks[position].getArtworkUrl()).placeholder(R.drawable.art1).into(cover)
    }
}
