package core

import androidx.lifecycle.lifecycleScope
import app.artist.Track
import atradio.app.R
import com.at.BaseApplication
import feed.RecommendedSongsJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Starts a radio from [track]: the songs recommended for it, listed under the radio title. */
class StartRadioRunnable(private val track: Track, kind: Int) : Runnable {
    override fun run() {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        activity.lifecycleScope.launch(Dispatchers.IO, block = RecommendedSongsJob(activity, track, activity.getString(R.string.radio)))
    }
}
