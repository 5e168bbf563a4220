package mainscreen

import android.content.Intent
import android.view.View
import app.artist.Track
import app.download.ApiUrls
import app.download.CategoryInfo
import app.playback.tasks.PlaybackController
import app.search.CategorySuggestionSource
import app.search.SearchController
import atradio.app.R
import com.at.BaseApplication
import com.at.ui.dialogs.PlaybackSpeedPicker
import s2.ListHelper

/**
 * Player buttons that act on the current track: 0 split screen, 1 playback speed, 2 the magic search (the
 * current track in another style, asked of the assistant: the app's genres, and the time machine).
 */
class SimpleClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = BaseApplication.mainActivity ?: return
        val track: Track = PlaybackController.currentTrack()
        when (kind) {
            0 -> ListHelper.openSplitScreen(track)
            1 -> activity.startActivity(Intent(activity, PlaybackSpeedPicker::class.java))
            2 -> {
                activity.collapseBottomSheet()
                val styles = ApiUrls.genreList(activity, true).map { CategoryInfo(it.nameRes, "", it.thumbnail) }
                SearchController.startSearch(CategorySuggestionSource(listOf(CategoryInfo(R.string.time_machine, "", "")) + styles))
            }
        }
    }
}
