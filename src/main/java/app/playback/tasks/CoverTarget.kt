package app.playback.tasks

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.at.MainActivity
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** Takes the cover art's bitmap and makes its average colour the player's accent colour. */
class CoverTarget(private val activity: MainActivity) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (activity.isDestroyed || activity.isFinishing) return
        activity.accentColor = Bitmap.createScaledBitmap(resource, 1, 1, true).getPixel(0, 0) or -0x1000000
        activity.updateAccentColors()
    }

    /** Only a pixel of the bitmap was read, so nothing holds it. */
    override fun onLoadCleared(placeholder: Drawable?) = Unit
}
