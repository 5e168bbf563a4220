/*
 * Routes a tap on a feed view to one of sixteen numbered actions, picked by the action code fixed
 * at construction; any other code falls back to a toast. Most branches hand off to the adapter,
 * the main activity or a page helper. The search branches read the adapter's current query and
 * chip mode, and skip the work when the query is blank or the chip already has that mode.
 * Otherwise they launch LoadAndShowTask on the IO dispatcher. Each branch returns right after its
 * work, so one tap runs only one action.
 */
package app.feed

import android.text.format.DateUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.at.BaseApplication
import com.at.PaywallActivity
import app.playback.tasks.ArtworkResolver
import app.playback.tasks.PermissionCallback
import extensions.trackPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pages.TrackListPage
import app.download.ApiKeys
import app.download.ApiUrls
import app.download.PermissionUtils

class FeedClickListener(private val adapter: SearchResultsAdapter, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        @Suppress("DEPRECATION")
        when (action) {
            0 -> {
                (adapter.fragment as ListFragment).selectTab(0)
                return
            }
            1 -> {
                ArtworkResolver.setEnabled(adapter.searchState.artwork)
                return
            }
            2 -> {
                trackPage(TrackListPage(adapter.searchState.tracks), BaseApplication.mainActivity, "")
                return
            }
            3 -> {
                adapter.openKeyword()
                return
            }
            4 -> {
                BaseApplication.mainActivity?.showSubscription(false)
                return
            }
            5 -> {
                adapter.openKeyword()
                return
            }
            6 -> {
                adapter.startSearch(1, 140)
                return
            }
            7 -> {
                val act = BaseApplication.mainActivity
                // The && chain short-circuits, so ensurePermission is only called once the
                // activity is known to be alive. Saving also needs that call to return true, plus
                // a non-blank query and a chip mode other than 6.
                if (act != null && !act.isDestroyed && !act.isFinishing && 
                    PermissionUtils.ensurePermission(act, PermissionCallback(act, 6), 2) &&
                    !adapter.searchState.query.isBlank() && adapter.chipMode != 6) {
                    saveQuery(adapter.searchState.query)
                }
                return
            }
            8 -> {
                adapter.openWebSearch()
                return
            }
            9 -> {
                adapter.openWebSearch()
                return
            }
            10 -> {
                if (!adapter.searchState.query.isBlank() && adapter.chipMode != 3) {
                    // openPicker sets chipMode to 3, so after it runs, further taps on this action
                    // do nothing until something else changes the chip mode.
                    openPicker(adapter.searchState.query, 920)
                }
                return
            }
            11 -> {
                if (!adapter.searchState.query.isBlank() && adapter.chipMode != 4) {
                    if (adapter.isLocked) adapter.stripMusicKeyword()
                    // searchUrl is a shared global built from prefix, key and suffix, and the
                    // artist branch overwrites it with its own endpoint.
                    BaseApplication.searchUrl = ApiUrls.trackSearchPrefix.value + ApiKeys.apiKey.value + ApiUrls.trackSearchSuffix.value
                    // Copied into locals so the coroutine uses the query and activity as they were
                    // at the moment of the tap.
                    val query = adapter.searchState.query
                    val act = BaseApplication.mainActivity
                    if (act != null && !act.isDestroyed && !act.isFinishing) {
                        // The lifecycle scope cancels the load if the activity is destroyed; the
                        // duration passed below works out to 11 × 3,600,000 = 39,600,000 ms.
                        act.lifecycleScope.launch(Dispatchers.IO) {
                            // The artist branch passes 0L in this position.
                            LoadAndShowTask(act, query, 120, DateUtils.HOUR_IN_MILLIS * 11, false).run()
                        }
                    }
                }
                return
            }
            12 -> {
                if (!adapter.searchState.query.isBlank() && adapter.chipMode != 5) {
                    BaseApplication.searchUrl = ApiUrls.artistSearchPrefix.value + ApiKeys.apiKey.value + ApiUrls.artistSearchSuffix.value
                    val query = adapter.searchState.query
                    val act = BaseApplication.mainActivity
                    if (act != null && !act.isDestroyed && !act.isFinishing) {
                        act.lifecycleScope.launch(Dispatchers.IO) {
                            LoadAndShowTask(act, query, 121, 0L, false).run()
                        }
                    }
                }
                return
            }
            13 -> {
                adapter.startSearch(7, 141)
                return
            }
            14 -> {
                // Skipped when the fragment has no context; the paywall gets the application
                // context, not the fragment's.
                val context = adapter.fragment.context
                val app = context?.applicationContext
                if (app != null) {
                    PaywallActivity.open(app, "feed", false, false)
                }
                return
            }
            15 -> {
                SearchResultsAdapter.showToast(adapter)
                return
            }
            else -> {
                SearchResultsAdapter.showToast(adapter)
                return
            }
        }
    }

    /** Keeps the results of [query] as a playlist of its own, named after it. */
    private fun saveQuery(query: String) {
        // Does nothing without a main activity; an empty searchState.url falls back to the query,
        // so query "jazz" with url "" passes "jazz" as the url too.
        val act = BaseApplication.mainActivity ?: return
        MessageHelper.savePlaylist(act, query, "", query, adapter.searchState.url.ifEmpty { query }, adapter.hasMoreTracks())
    }

    /** Searches [query] again with the source [type], as the chips of the other sources do. */
    private fun openPicker(query: String, type: Int) {
        val act = BaseApplication.mainActivity ?: return
        // Set before the load is launched, so a quick repeat tap already sees mode 3 and is
        // ignored.
        adapter.chipMode = 3
        act.lifecycleScope.launch(Dispatchers.IO) { LoadAndShowTask(act, query, type, 0L, false).run() }
    }
}
