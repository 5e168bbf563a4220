package feed

import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows the listening history, a list page of type 6 ("history" in PlaylistUtils.tabKeys), in the current tab. */
class HistoryJob(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            activity.setToolbarTitle(activity.getString(R.string.history))
            val fragment = activity.createFragmentRef()
            fragment.adapter.pageType = 6
            MainActivity.getCurrentFragment2()?.showFragment(fragment, true)
        }
    }
}
