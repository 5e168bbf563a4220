package app.search

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import app.download.ApiUrls
import com.applovin.impl.sdk.f0_2
import com.at.BaseApplication
import com.at.MainActivity
import com.bumptech.glide.load.engine.GlideException

/**
 * Position is captured at bind time, so after items is replaced it can point to another entry or
 * past the end.
 */
class ThumbnailLoadListener(
    val adapter: SuggestionAdapter,
    val position: Int,
    val activity: MainActivity,
    val holder: RecyclerView.ViewHolder
) : n9.f_2 {
    override fun c(glideException: GlideException?, target: o9.g_2) {
        // Load failures are ignored
    }

    override fun j(
        resource: Any?,
        model: Any,
        target: o9.g_2?,
        dataSource: z8.a_2,
        isFirstResource: Boolean
    ): Boolean {
        // A non-bitmap drawable gives a null byteCount, which never equals 43200, so the method
        // returns false.
        val bitmap = if ((resource as Drawable?) is BitmapDrawable) (resource as BitmapDrawable).bitmap else null
        val byteCount = bitmap?.byteCount
        val item: SuggestionItem? = jg.p_2.M0(
            position,
            adapter.items
        )
        // Null when the item or its thumbnail is null. The check below treats null the same as
        // false.
        val isChatGpt = item?.thumbnail?.let { zg.m_2.I0(it, ApiUrls.getArtistName().value, false) }
        // A 43200-byte bitmap is handled on the main thread unless the thumbnail matches
        if (byteCount == 43200 && isChatGpt != true) {
            BaseApplication.mainHandler.post(f0_2(
                27,
                activity,
                holder
            ))
            return true
        }
        return false
    }
}
