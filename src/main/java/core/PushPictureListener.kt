package core

import android.graphics.Bitmap
import com.at.PushOsnFcmService
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Shows the playlist notification of a push message once its picture has loaded, or without one
 * when it fails. A tap opens the app on the first entry [data] names, as MainActivity reads it.
 */
class PushPictureListener(
    private val data: Map<String, String>,
    private val service: PushOsnFcmService,
    private val title: String?,
    private val message: String?,
) : RequestListener<Bitmap> {
    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean) =
        show(resource)

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean) = show(null)

    private fun show(bitmap: Bitmap?): Boolean {
        val key = EXTRA_KEYS.firstOrNull { data.containsKey(it) }
        PushOsnFcmService.showPlaylistNotification(service, key, key?.let { data[it] }, title, message, bitmap)
        return false
    }

    companion object {
        private val EXTRA_KEYS = arrayOf("playlist_atl_id", "playlist_id", "open_url", "search_tracks", "search_playlists")
    }
}
