/*
 * Binds feed cells: each item's image loads through Glide with a local drawable as thumbnail, its
 * title is shown, and clicks go to ClickDispatcher. Binding does nothing while context is unset or
 * its activity is destroyed or finishing.
 */
package app.home2

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import app.shelf.ShelfAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import app.download.DensityUtils
import app.download.CellItem
import app.ui.listeners.ClickDispatcher

class FeedAdapter(items: List<CellItem>, recyclerView: RecyclerView, viewType: Int) :
        ShelfAdapter(items, recyclerView, viewType) {

    /**
     * Must be set by the owner before binding; while it is null, every cell stays unbound.
     */
    var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.home_feeds_cell, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ItemViewHolder
        context?.let {
            // skip image loading once the hosting activity is going away
            if (it is Activity) {
                if (it.isDestroyed || it.isFinishing) return
            } else if (it is ContextWrapper) {
                // Only one wrapper level is unwrapped, so an activity wrapped more deeply is not
                // checked.
                val baseContext = it.baseContext
                if (baseContext is Activity) {
                    if (baseContext.isDestroyed || baseContext.isFinishing) return
                }
            }

            val item = items[position]
            // ALL keeps both the original and the transformed image in the disk cache, and the
            // art1 thumbnail shows until the URL image arrives.
            Glide.with(it).load(item.imageUrl)
                    .apply(DensityUtils.glideOptions())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .thumbnail(Glide.with(it).load(R.drawable.art1).centerCrop().apply(DensityUtils.glideOptions()))
                    .into(vh.icon)
            vh.nameView.text = item.title
            vh.view.setOnClickListener(ClickDispatcher(7, this, vh))
        }
    }

    companion object {
        const val ITEM_TYPE = 0
    }
}
