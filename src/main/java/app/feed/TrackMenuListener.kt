/*
 * Handles clicks in one track's popup menu by dispatching on the item id to playback, playlist,
 * download, provider-info and reordering actions. Removal and reordering copy
 * adapter.searchState.tracks, edit the copy and write it back into the same list. They then call
 * rebuildItems, setKeywordFromFirstTrack where the first track may have changed, and
 * scheduleRefresh, in that order. Work that may block is launched on Dispatchers.IO in an activity
 * or fragment lifecycleScope. Many branches act through BaseApplication.currentActivity and do
 * nothing when it is null, while others use the activity passed in.
 */
package app.feed

import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.artist.ClickActionListener
import app.artist.Track
import app.artist.TrackActionHandler
import app.download.AppUtils
import app.download.ArtistInfo
import app.download.DensityUtils
import app.playback.tasks.AddToLastPlaylistTask
import app.playback.tasks.QueueAndLikes
import app.playback.tasks.PlaybackController
import app.playback.tasks.ProviderInfoListener
import app.playback.tasks.RefreshQueueTask
import app.ui.listeners.ToastUtils
import app.util.AppHelpers
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.Analytics
import s2.ListHelper

/**
 * Built for one track row. The position Ref.IntRef is read when an item is clicked, so its value
 * at that moment is used, not its value when the listener was created.
 */
class TrackMenuListener(
    val adapter: SearchResultsAdapter,
    val holder: TrackViewHolder,
    val track: Track,
    val position: Ref.IntRef,
    val activity: MainActivity
) : PopupMenu.OnMenuItemClickListener {
    /**
     * Always returns true, so the click counts as handled even for ids that no branch matches.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Size is read before any edit; the reordering branches use it as a guard, and tm_bottom
        // also uses it as an insert index.
        val itemCount = adapter.searchState.tracks.size
        when (item.itemId) {
            R.id.tm_clear_search_history -> {
                // Clears only when an activity is current and neither destroyed nor finishing, so
                // no work starts on an activity that is going away.
                BaseApplication.currentActivity?.takeIf {
                     !it.isDestroyed && !it.isFinishing }?.let {
                     DensityUtils.clearSearchHistory(it, true) }
            }
            R.id.tm_remove_from_current_playlist -> {
                if (itemCount > 0) {
                     // The playing track is read again before the edit, so the identity check
                     // below compares against what plays now.
                     adapter.currentTrack = PlaybackController.currentTrack()
                     val tracks = ArrayList(adapter.searchState.tracks)
                     // The position comes from the holder's adapterPosition mapped through
                     // adapter.items, unlike tm_top and tm_bottom, which read position.element.
                     val pos = ListHelper.adjustedPosition(holder.adapterPosition, adapter.items)
                     val track = adapter.getTrack(pos)
                     // Separator rows are never removed.
                     if (!track.isSeparator) {
                       tracks.remove(track)
                       // Identity comparison: removing the track that is currently playing while
                       // playback runs marks the adapter as loading.
                       if (track === adapter.currentTrack && PlaybackController.isPlaying) {
                           adapter.isLoading = true
                       }
                       // Contents are replaced in place instead of assigning a new list, so
                       // anything holding the searchState.tracks reference sees the change.
                       adapter.searchState.tracks.apply {
                           clear()
                           addAll(tracks)
                       }
                       adapter.rebuildItems(adapter.searchState)
                       // Only removing the first row changes which track comes first, so the
                       // keyword is reset only then.
                       if (pos == 0) adapter.setKeywordFromFirstTrack()
                       adapter.scheduleRefresh()
                     }
                 }
             }
            R.id.tm_add_to_last_playlist -> {
                BaseApplication.currentActivity?.let { act ->
                    val playlistName = Options.lastModifiedPlaylistName
                    // The playlist name is read before launch, so the task uses the name that is
                    // current at click time.
                    act.lifecycleScope
                        .launch(Dispatchers.IO, block = AddToLastPlaylistTask(act, track, playlistName))
                }
            }
            R.id.tm_add_to_playlist -> {
                BaseApplication.currentActivity?.let { act ->
                    act.addToPlaylist(track)
                }
            }
            R.id.tm_add_podcast_to_playlist -> {
                // requireActivity throws if the fragment is not attached to an activity.
                adapter.fragment.requireActivity().lifecycleScope
                    .launch(Dispatchers.IO, block = AddPodcastToPlaylistTask(track))
            }
            R.id.tm_add_artist_to_playlist -> {
                adapter.fragment.requireActivity().lifecycleScope
                    .launch(Dispatchers.IO, block = AddArtistToPlaylistTask(track))
            }
            R.id.tm_play_next -> {
                BaseApplication.currentActivity?.let { act ->
                    if (track.isQueueable) {
                        // Wrapped in a one-element list because playNext takes a list; nothing is
                        // shown unless it returns true.
                        val tempList = arrayListOf(track)
                        if (PlaybackController.playNext(tempList)) {
                            ToastUtils.showToastRes(act, R.string.will_be_played_next, Toast.LENGTH_SHORT)
                            // The queue refresh is launched, not awaited, so notifyQueueChanged
                            // may run before the refresh completes.
                            act.lifecycleScope
                              .launch(Dispatchers.IO, block = RefreshQueueTask(act))
                            QueueAndLikes.notifyQueueChanged()
                        }
                    }
                }
            }
            R.id.tm_add_to_queue -> {
                BaseApplication.currentActivity?.let { act ->
                    val tempList = ArrayList<Track>()
                    tempList.add(track)
                    // On success a toast shows the added-to text formatted with the queue string
                    // and listeners are notified; on failure nothing is shown.
                    if (PlaybackController.addToQueue(tempList)) {
                        ToastUtils.showMessage(act, Toast.LENGTH_SHORT,
                          act.getString(R.string.added_to)
                            .format(act.getString(R.string.queue)))
                        QueueAndLikes.notifyQueueChanged()
                    }
                }
            }
            R.id.tm_top -> {
                 // Needs at least two tracks, since moving a track within a one-item list changes
                 // nothing.
                 if (itemCount > 1) {
                     adapter.currentTrack = PlaybackController.currentTrack()
                     val tracks = ArrayList(adapter.searchState.tracks)
                     val track = adapter.getTrack(position.element)
                     if (!track.isSeparator) {
                       // Remove, then insert at 0: tracks [A,B,C] with B picked become [B,A,C].
                       tracks.remove(track)
                       tracks.add(0, track)
                       AppHelpers.replaceAll(adapter.searchState.tracks, tracks)
                       adapter.rebuildItems(adapter.searchState)
                       // The picked track is now first, so the keyword is taken from it.
                       adapter.setKeywordFromFirstTrack()
                       adapter.scheduleRefresh()
                     }
                 }
             }
            R.id.tm_bottom -> {
                 if (itemCount > 1) {
                     adapter.currentTrack = PlaybackController.currentTrack()
                     val tracks = ArrayList(adapter.searchState.tracks)
                     val track = adapter.getTrack(position.element)
                     if (!track.isSeparator) {
                       tracks.remove(track)
                       // After removal the copy holds itemCount - 1 tracks, so this index appends:
                       // [A,B,C,D] with B picked gives [A,C,D], then [A,C,D,B].
                       tracks.add(itemCount - 1, track)
                       AppHelpers.replaceAll(adapter.searchState.tracks, tracks)
                       adapter.rebuildItems(adapter.searchState)
                       // The keyword is reset because the moved track may have been the first one.
                       adapter.setKeywordFromFirstTrack()
                       adapter.scheduleRefresh()
                     }
                 }
             }
            R.id.tm_lyrics -> {
                BaseApplication.currentActivity?.let { act ->
                    Analytics.showLyrics(act, track, 4)
                }
            }
            R.id.tm_queue -> {
                BaseApplication.currentActivity?.toggleQueue()
            }
            R.id.tm_bookmark -> {
                BaseApplication.currentActivity?.let { AppHelpers.addBookmark(it) }
            }
            R.id.tm_ringtone -> {
               activity.setTrackAsSystemSound(track)
            }
            R.id.tm_cut_ringtone -> {
                  activity.openTrackEditor(track)
            }
            R.id.tm_alarm -> {
               activity.showSetAlarmDialog(track)
            }
            R.id.tm_download -> {
                // currentActivity may be null here. The holder's progress and status views are
                // passed along, and the adapter refresh is handed to downloadTrack as a function
                // reference.
                AppUtils.downloadTrack(BaseApplication.currentActivity, track, holder.progressView,
                  holder.statusView, AdapterRefreshTask(adapter, 1)::run)
            }
            R.id.tm_download_similar -> {
               activity.playTrack(track)
            }
            R.id.tm_go_to_artist -> {
              // TrackActionHandler is built and invoked inside a Main-dispatcher coroutine in the
              // activity's lifecycleScope.
              activity.lifecycleScope
                .launch(Dispatchers.Main) { TrackActionHandler(activity, track)() }
            }
            R.id.tm_provider_info -> {
                // Provider flags are checked in this order and only the first match is used. The
                // first five branches open a dialog with a ProviderInfoListener carrying its own
                // code, and the next two show only a toast.
                if (track.isSpreaker) {
                   val provider = "Spreaker"
                   val msg = activity.getString(R.string.description_of_provider).format(provider)
                   ToastUtils.showDialog(activity, msg, ProviderInfoListener(track, activity, 1))
                 } else if (track.isAudius) {
                   val provider = "Audius"
                   val msg = activity.getString(R.string.description_of_provider).format(provider)
                   ToastUtils.showDialog(activity, msg, ProviderInfoListener(track, activity, 2))
                 } else if (track.isHearthis) {
                   val provider = "hearthis.at"
                   val msg = activity.getString(R.string.description_of_provider).format(provider)
                   ToastUtils.showDialog(activity, msg, ProviderInfoListener(track, activity, 3))
                 } else if (track.isShoutcast) {
                   val provider = "shoutcast.com and radio-browser.info"
                   val msg = activity.getString(R.string.description_of_provider).format(provider)
                   ToastUtils.showDialog(activity, msg, ProviderInfoListener(track, activity, 4))
                 } else if (track.isJamendo) {
                   val provider = "jamendo.com"
                   val msg = activity.getString(R.string.description_of_provider).format(provider)
                   ToastUtils.showDialog(activity, msg, ProviderInfoListener(track, activity, 5))
                 } else if (track.isSoundCloud || track.isBandcamp || track.isMixcloud) {
                   val provider = "jamendo.com"
                   val msg = activity.getString(R.string.provided_by).format(provider)
                   ToastUtils.showToast(activity, msg)
                 } else if (track.isYouTube) {
                   ToastUtils.showToast(activity, "YouTube: " +
                                       ArtistInfo.formatTitle(
                                         track.author, "", track.title))
                 } else if (track.isPodcast) {
                   // Title and author are appended only when not blank, then the closing question.
                   // The dialog's listener is a ClickActionListener with code 0.
                   var msg = activity.getString(R.string.description_of_provider_podcasts)
                   if (!track.title.isBlank()) {
                     msg += " " + activity.getString(R.string.title) + ": " + track.title
                   }
                   if (!track.author.isBlank()) {
                   msg += " " + activity.getString(R.string.author) + ": " + track.author
                   }
                   msg += " " + activity.getString(R.string.would_you_like_to_have_more_info)
                   ToastUtils.showDialog(activity, msg, ClickActionListener(0, adapter.fragment, activity, track))
                 } else {
                   // A track that matches none of the provider flags is reported as coming from
                   // the local file system.
                   ToastUtils.showToast(activity, activity.getString(R.string.local_file_system))
                 }
             }
            R.id.tm_cast_external -> {
                // Launched in the fragment's lifecycleScope, unlike the playlist tasks, which use
                // the activity's scope.
                adapter.fragment.lifecycleScope.launch(Dispatchers.IO, block = CastTrackTask(track))
            }
            R.id.tm_delete -> {
                // Only tracks flagged deletable are deleted; for any other track this item does
                // nothing.
                if (track.isDeletable) {
                    AppUtils.deleteTrack(track)
                }
            }
            R.id.tm_share -> {
                com.bumptech.glide.CommonHelpers.shareTrack(track)
            }
            R.id.tm_split_screen -> ListHelper.openSplitScreen(track)
            else -> {
            }
        }
        return true
    }
}
