package app.playback.tasks

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** Puts a loaded picture into [view], when there is one; the placeholder while loading. */
class ArtTarget(private val view: ImageView?, kind: Int) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        view?.setImageDrawable(resource)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        view?.setImageDrawable(placeholder)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        view?.setImageDrawable(placeholder)
    }
}
