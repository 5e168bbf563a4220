package feed

import app.fetch.PlaylistUtils
import app.repository.PlaylistRepository
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows the listening history, the tracks played (the list "history", PlaylistUtils.tabKeys[6]), as a list page of type 6 in the current tab. */
class HistoryJob(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val id = PlaylistRepository.listId(activity, PlaylistUtils.tabKeys[6])
        withContext(Dispatchers.Main) {
            activity.setToolbarTitle(activity.getString(R.string.history))
            val fragment = activity.createFragmentRef()
            fragment.adapter.searchState.id = id
            fragment.adapter.pageType = 6
            MainActivity.currentTabFragment()?.showFragment(fragment, true)
        }
    }
}
