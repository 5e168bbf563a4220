/*
 * Feeds suggestion rows to a RecyclerView. Each holder's type is chosen at creation from the
 * source, not from the item, so every row in one adapter shares a layout. Binding then fills the
 * text, the icons and the Glide thumbnails from items. Clicks flow back through the holders into
 * the lambda fields, so the owner must assign those fields, together with items, before the list
 * is laid out or clicked.
 */
package app.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fetch.Playlist
import atradio.app.R
import com.at.BaseApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Binds suggestion rows. Every row's layout comes from [source] (a tab's page), else from
 * SearchController.currentSource at creation, and viewType is ignored.
 */
class SuggestionAdapter(private val source: SearchSource? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * UpdateItemsLambda.run replaces this list as a whole and then notifies the full set. Reading
     * it before it is assigned throws.
     */
    lateinit var items: List<SuggestionItem>
    /**
     * Every holder's row click calls this with the keyword. Only genre rows pass their bound
     * playlist; other rows pass null.
     */
    lateinit var onItemClick: (String, Playlist?) -> Unit
    lateinit var onSuggestionSelect: (String) -> Unit
    lateinit var onHistoryRemove: (String) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(BaseApplication.mainActivity)
        val searchSource = source ?: SearchController.currentSource
        // Order matters. A CategorySuggestionSource is checked before isImmediate, so it gets the
        // categories layout even if it is immediate. SearchController is immediate, so it gets the
        // genres layout. A null source falls through to track rows.
        val holder: RecyclerView.ViewHolder = when {
            searchSource is CategorySuggestionSource -> GenreViewHolder(
                this,
                inflater.inflate(R.layout.search_popup_gpt_categories_cell, parent, false)
            )

            searchSource?.isImmediate() == true -> GenreViewHolder(
                this,
                inflater.inflate(R.layout.search_popup_genres_cell, parent, false)
            )

            searchSource is ArtistSuggestionSource -> ArtistViewHolder(
                this,
                inflater.inflate(R.layout.search_popup_artists_cell, parent, false)
            )

            else -> TrackViewHolder(
                this,
                inflater.inflate(R.layout.search_popup_tracks_cell, parent, false)
            )
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val text = items[position].keyword
        val item = items[position].item
        val type = items[position].type
        when (holder) {
            is TrackViewHolder -> {
                holder.keyword.text = text
                holder.typeIcon.setImageResource(
                    when (type) {
                        KeywordType.TRENDING -> R.drawable.ic_hot_24
                        KeywordType.HISTORY -> R.drawable.ic_history_24
                        else -> R.drawable.ic_search_24
                    }
                )
                holder.selectButton.setImageResource(
                    if (type == KeywordType.HISTORY) R.drawable.ic_close_24 else R.drawable.ic_arrow_inward_24
                )
            }

            is GenreViewHolder -> {
                holder.keyword.text = text
                // Stored so that a row click can pass the playlist back.
                holder.item = item
                // The Glide load is skipped when the activity is finishing or destroyed, so the
                // recycled thumbnail keeps whatever image it had.
                BaseApplication.mainActivity?.let {
                    if (!it.isFinishing && !it.isDestroyed) {
                        // A failed load shows art2. The listener may also replace a finished image
                        // with art2; see ThumbnailLoadListener.
                        Glide.with(it).load(items[position].thumbnail).dontAnimate()
                            .centerCrop().error(R.drawable.art2).listener(
                                ThumbnailLoadListener(
                                    this,
                                    position,
                                    it,
                                    holder
                                )
                            ).into(holder.thumbnail)
                    }
                }
                holder.selectButton.setImageResource(
                    if (type == KeywordType.HISTORY) R.drawable.ic_close_24 else R.drawable.ic_arrow_inward_24
                )
            }

            is ArtistViewHolder -> {
                holder.keyword.text = text
                BaseApplication.mainActivity?.let {
                    if (!it.isFinishing && !it.isDestroyed) {
                        // Artist thumbnails are cropped to a circle and cached on disk for both
                        // source and transformed data, with no listener.
                        Glide.with(it).load(items[position].thumbnail)
                            .apply(RequestOptions.circleCropTransform())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .error(R.drawable.art2)
                            .into(holder.thumbnail)
                    }
                }
            }
        }
    }
}
