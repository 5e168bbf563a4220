/*
 * Binds CellItem entries of a shelf into inflated home_popular_cell views, giving each cell an
 * artwork image loaded with Glide, a title and a click dispatcher. Two item types get artwork
 * chosen at bind time: a new-music image with its host swapped, or a random fallback video
 * thumbnail. Other types use the item's own image URL. fragment must be assigned before any holder
 * is created or bound, because both inflation and image loading read it.
 */
package home

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.download.ApiUrls
import app.download.AppUtils
import app.download.CellItem
import app.download.DensityUtils
import app.home.HomeFragment
import app.ui.listeners.ClickDispatcher
import atradio.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import app.shelf.ShelfAdapter
import text.StringUtils

class HomeCellAdapter(
    items: List<*>,
    view: RecyclerView,
    id: Int,
) : ShelfAdapter(items, view, id) {
    /**
     * Lateinit, so reading it before it is assigned throws; the owner must set it before the list
     * is laid out.
     */
    lateinit var fragment: Fragment

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // The cast throws if another holder type reaches this adapter; onCreateViewHolder only
        // creates CellViewHolder.
        holder as CellViewHolder
        val item = items[position] as CellItem
        // When the fragment is not alive the image load is skipped and the icon is left as it was,
        // but the title and click listener are still set.
        if (AppUtils.isFragmentAlive(fragment)) {
            val isNewMusic = item.type == "yt_new_music_of_today"
            val icon = holder.icon
            // Only these two types get generated artwork. Trending music picks a new random video
            // id on each bind, so its image can change when the cell is rebound.
            if (isNewMusic || item.type == "yt_trending_music") {
                val artUrl =
                    if (item.type == "yt_new_music_of_today") {
                        newMusicArtUrl()
                    } else {
                        ApiUrls.videoImageUrl(HomeFragment.fallbackVideoIds.random())
                    }
                Glide
                    .with(fragment)
                    .load(artUrl)
                    .apply(DensityUtils.requestOptions())
                    .transform(DensityUtils.imageTransformation)
                    .centerCrop()
                    .error(R.drawable.art2)
                    .into(icon)
            } else {
                val url = item.imageUrl
                // If the URL fails to load, a second Glide request loads the art1 drawable with
                // the same request options.
                Glide
                    .with(fragment)
                    .load(url)
                    .apply(DensityUtils.requestOptions())
                    .downsample(
                        DownsampleStrategy.DEFAULT,
                    ).centerCrop()
                    .error(
                        Glide
                            .with(fragment)
                            .load(R.drawable.art1)
                            .centerCrop()
                            .apply(
                                DensityUtils.requestOptions(),
                            ),
                    ).into(
                        icon,
                    )
            }
        }
        // Spotify and TikTok titles are built from localized strings. For example, spotify_top
        // gives "Spotify: " followed by the top_hits text, or just "Spotify: " when the fragment
        // has no context.
        val title =
            if (item.type == "spotify_top") {
                buildSpotifyTitle(fragment.context)
            } else if (item.type == "tiktok_top") {
                buildTiktokTitle(fragment.context)
            } else {
                item.title
            }
        holder.title.text = title
        // A new ClickDispatcher holding this adapter and the holder is attached on every bind.
        holder.view.setOnClickListener(
            ClickDispatcher(9, this, holder),
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Inflates with the fragment's context rather than the parent's, so fragment must already
        // be set.
        val inflater = LayoutInflater.from(fragment.context)
        val recyclerCell = inflater.inflate(R.layout.home_popular_cell, parent, false)
        return CellViewHolder(recyclerCell)
    }

    /**
     * Returns newMusicImageUrl with the image host replaced by imageHostReplacement when
     * StringUtils finds the host in it; otherwise the URL is returned unchanged.
     */
    private fun newMusicArtUrl(): String {
        var url = ApiUrls.newMusicImageUrl
        val imageHost = ApiUrls.imageHost()
        if (StringUtils.hasPart(url, imageHost, false)) {
            url = StringUtils.replacePart(url, imageHost, ApiUrls.imageHostReplacement, false)
        }
        return url
    }

    companion object {
        const val UNSET = 0

        @JvmStatic
        fun buildSpotifyTitle(context: Context?): String {
            return String.format("%s: %s", "Spotify", context?.getString(R.string.top_hits) ?: "")
        }

        private fun buildTiktokTitle(context: Context?): String {
            return String.format("%s: %s", "TikTok", context?.getString(R.string.top_c_hits) ?: "")
        }
    }
}
