/*
 * Shows one track's cover as a single full-size, centre-cropped image page. The holder creates a
 * bare image view, and binding fills it either from the track's image address through Glide or
 * from the bundled picture.
 */
package mainscreen

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.artist.Track
import atradio.app.R
import com.at.MainActivity
import com.bumptech.glide.Glide

/** The cover-art pager of the player while it shows [track] alone: one page, tagged with its position. */
class CoverArtAdapter(private val activity: MainActivity, private val track: Track) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val image = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // An anonymous holder is enough because the image view is the whole page and nothing else
        // needs to be kept.
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The tag records the page's position, which is always 0 because there is one item.
        holder.itemView.tag = position
        val url = track.imageUrl
        // An empty address shows the bundled picture without any request, and a failed Glide load
        // falls back to the same picture through error().
        if (url.isEmpty()) (holder.itemView as ImageView).setImageResource(R.drawable.art1)
        else Glide.with(activity).load(url).error(R.drawable.art1).into(holder.itemView as ImageView)
    }
}
