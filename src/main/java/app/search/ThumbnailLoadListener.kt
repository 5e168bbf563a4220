/*
 * Glide listener on genre thumbnails that inspects each loaded image and swaps in the art2
 * placeholder for one bitmap size. To decide whether that size is exempt, it reads the adapter's
 * current item at the position captured at bind time.
 */
package app.search

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import app.download.ApiUrls
import com.at.BaseApplication
import com.at.MainActivity
import atradio.app.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.engine.GlideException

class ThumbnailLoadListener(
    val adapter: SuggestionAdapter,
    val position: Int,
    val activity: MainActivity,
    val holder: RecyclerView.ViewHolder
) : RequestListener<Drawable> {
    /**
     * Returning false lets Glide apply the request's error drawable.
     */
    override fun onLoadFailed(glideException: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // Load failures are ignored
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // A drawable that is not a bitmap gives a null byte count and so never matches below.
        val bitmap = if (resource is BitmapDrawable) resource.bitmap else null
        val byteCount = bitmap?.byteCount
        val item: SuggestionItem? = adapter.items.getOrNull(
            position,
        )
        // This is null when the position is no longer in items, and null counts as not matching.
        val isChatGpt = item?.thumbnail?.let { it.contains(ApiUrls.getArtistName().value, false) }
        // A 43200-byte bitmap is handled on the main thread unless the thumbnail matches
        if (byteCount == 43200 && isChatGpt != true) {
            BaseApplication.mainHandler.post(Runnable {
                // The task is skipped once the activity is finishing or destroyed. The cast holds
                // because only genre rows register this listener.
                if (activity.isFinishing || activity.isDestroyed) return@Runnable
                (holder as GenreViewHolder).thumbnail.setImageResource(R.drawable.art2)
            })
            // Returning true tells Glide the resource was handled, so it is not set on the target;
            // the posted task sets art2 instead.
            return true
        }
        return false
    }
}
