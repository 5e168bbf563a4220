/*
 * Runnable, posted to a handler, that uses kind to either show text through MessageHelper or
 * prefetch ArtistInfo for the text on the IO dispatcher.
 */
package app.artist

import androidx.lifecycle.lifecycleScope
import app.feed.MessageHelper
import app.download.ArtistInfo
import com.at.BaseApplication
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * kind 0 shows text as a message; any other kind loads artwork for text.
 */
class StringActionRunnable : Runnable {

    val text: String
    val kind: Int

    constructor(text: String, kind: Int) {
        this.text = text
        this.kind = kind
    }

    override fun run() {
        when (kind) {
            0 -> MessageHelper.show(text)
          
            else -> {
                // The prefetch is skipped when Glide is not initialized, or when there is no
                // current activity or it is destroyed or finishing, because the launch uses that
                // activity's lifecycle scope.
                if (!Glide.isInitialized()) return

                BaseApplication.currentActivity?.let {
                    if (it.isDestroyed || it.isFinishing) return
                    it.lifecycleScope.launch(Dispatchers.IO) { ArtistInfo.prefetch(text) }
                }
            }
        }
    }
}
