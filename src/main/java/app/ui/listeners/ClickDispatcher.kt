/*
 * Turns one click listener class into many different click handlers by choosing a branch from an
 * integer fixed at construction. Each branch casts target and payload to the types that branch
 * expects, so whoever builds a ClickDispatcher must pair the kind with matching objects, or the
 * click throws a ClassCastException. Most branches read the row's current bindingAdapterPosition
 * when the click happens, then open a screen through ActionHelper, PlaylistUtils or
 * SearchController, or launch loading work in a lifecycle scope. Many branches first check that
 * BaseApplication.currentActivity exists and is not destroyed or finishing, and do nothing if it
 * is.
 */
package app.ui.listeners

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import atradio.app.R
import app.chat.ChatAdapter
import app.chat.HumanMessage
import app.chat.QuestionMessage
import com.at.ui.chat.ChatActivity
import com.at.BaseApplication
import com.at.components.options.Options
import com.google.android.material.snackbar.Snackbar
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import common.AppSettings
import common.AppUtils
import common.CustomThemePicker
import app.download.GenreInfo
import common.GenreRegistry
import common.Paths
import common.RegionSettings
import common.TitleSelector
import covers.CoverAdapter
import dialogs.PickerDialogs
import home.CellViewHolder
import home.HomeCellAdapter
import app.home2.FeedAdapter
import app.home2.ItemViewHolder
import app.fetch.PlaylistUtils
import app.browser.FileListAdapter
import genres.GenreAdapter
import genres.GenreChipViewHolder
import analytics.Analytics
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import library.CountryChipAdapter
import library.PlaylistAdapter
import app.playlist.PlaylistDragItem
import library.SyncPlaylistCoroutine
import app.download.TitleComparator
import pages.ActionHelper
import app.feed.LoadDefaultPlaylistsLambda
import app.feed.loadPlaylistCoroutine
import app.feed.LoadTrackLambda
import app.feed.PlaylistFetchAndOpenLambda
import pages.SearchLoadLambda
import app.feed.SearchResultsAdapter
import pages.TrackRow
import app.feed.ListFragment
import picker.SearchItem
import results.SearchRowAdapter
import app.search.ArtistSuggestionSource
import app.search.ArtistViewHolder
import app.search.GenreViewHolder
import app.search.SearchController
import app.search.SuggestionAdapter
import app.search.KeywordType
import app.search.TrackViewHolder
import services.ServiceHelper
import themes.CustomThemeSaver
import themes.Theme
import themes.ThemeFragmentAction
import themes.ThemesAdapter
import util.CountryPickCallback
import util.TimeUtils
import java.io.File
import java.util.ArrayList
import java.util.HashSet

/** Shared click listener; [kind] selects which handler runs for [target] and [payload]. */
class ClickDispatcher(val kind: Int, val target: Any?, val payload: Any?) : View.OnClickListener {

    /**
     * The kind is matched on every click, so one instance always runs the same branch. Every kind
     * outside 0 to 17, such as 18 or -1, falls through to the banner branch at the end.
     */
    override fun onClick(view: View) {
        when (kind) {
            17 -> {
                val snackbar = target as Snackbar
                val listener = payload as View.OnClickListener
                // The wrapped listener runs before the snackbar is dismissed, so it still sees the
                // snackbar as shown.
                listener.onClick(view)
                snackbar.dismiss()
            }
            16 -> {
                val theme = target as Theme
                val themesAdapter = payload as ThemesAdapter
                val baseId = theme.id
                val owner = themesAdapter.fragment
                // Theme id 12 does not switch themes directly; it opens the custom theme picker
                // and leaves Options untouched.
                if (baseId == 12) {
                    CustomThemePicker.show(owner.activity as Context, ThemeFragmentAction(owner, 1), 2)
                } else {
                    val currentId = Options.theme
                    // Nothing is rewritten or reapplied when both the id and the custom theme url
                    // already match the stored options, so tapping the current theme does nothing.
                    if (currentId != baseId || Options.customTheme != (theme.url)) {
                        Options.theme = baseId
                        // Only ids 10 and 11 carry custom image settings; 11 sets light to true
                        // and 10 sets it to false. Any other id keeps the previous custom theme
                        // fields.
                        if (baseId == 10 || baseId == 11) {
                            Options.light = baseId == 11
                            Options.customTheme = theme.url
                            Options.customThemeTransparency = theme.transparency
                            Options.customThemeBlur = theme.blur
                            // The image file name comes from the url's hash code, so the same url
                            // always maps to the same file in filesDir.
                            val destinationThemeFile = File(BaseApplication.currentActivity?.filesDir, theme.url.hashCode().toString() + ".jpg")
                            val activity = BaseApplication.currentActivity
                            // The save runs in GlobalScope on the IO dispatcher, so it is not tied
                            // to the fragment's lifecycle and keeps running if the fragment goes
                            // away.
                            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                                GlobalScope.launch(Dispatchers.IO) { CustomThemeSaver(destinationThemeFile, activity, theme.url).save() }
                            }
                        }
                        // The theme is applied only while the owning fragment is still attached to
                        // a context; Options has already been changed above either way.
                        val context = owner.context
                        if (context != null) {
                            ServiceHelper.applyTheme(context, ThemeFragmentAction(owner, 0))
                        }
                    }
                }
            }
            // The order of the tests below decides the action: the category values come first,
            // then the id prefixes, then typeCode 207, then non-media items, and only audio, video
            // or stream items reach the track loader.
            15 -> {
                val adapter = target as SearchRowAdapter
                val currentActivity = BaseApplication.currentActivity
                if (currentActivity != null && !currentActivity.isDestroyed && !currentActivity.isFinishing) {
                    // bindingAdapterPosition is negative when the holder is not bound. Both bounds
                    // are checked before indexing.
                    // A list screen's row (SearchResultsAdapter) gives its track's index in a Ref.IntRef instead.
                    val position = (payload as? Ref.IntRef)?.element ?: (payload as CellViewHolder).bindingAdapterPosition
                    if (position >= 0) {
                        val items = adapter.items
                        if (position < items.size) {
                            val track = items[position]
                            val value = track.id
                            val category = track.category
                            // These two categories open their screens from the row's query and
                            // ignore its id.
                            if (category == "all_songs") {
                                ActionHelper.openAllSongs(track.query, true, false)
                            } else if (category == "trending_songs_ht") {
                                ActionHelper.openTrending(172800000L, track.query, "popular", track.tag)
                            } else if (value.startsWith("JAR_", false)) {
                                val snippet = track.title
                                val activity = BaseApplication.currentActivity
                                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                                    activity.lifecycleScope.launch(Dispatchers.IO) { loadPlaylistCoroutine(activity, value, snippet, false) }
                                }
                            } else if (value.startsWith("JAL_", false)) {
                                val snippet = track.title
                                val activity = BaseApplication.currentActivity
                                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                                    activity.lifecycleScope.launch(Dispatchers.IO) { PlaylistFetchAndOpenLambda(activity, value, snippet).run() }
                                }
                            } else if (track.typeCode == 207) {
                                ActionHelper.openUrl(track.id)
                            } else if (!(track.isVideo() || track.isAudio() || track.isStream())) {
                                if (track.id.startsWith(AppSettings.baseUrl(), false)) {
                                    // The playlist call passes the id of the adapter's first row,
                                    // not the clicked one, so the result depends on what sits at
                                    // index 0.
                                    ActionHelper.openPlaylist(track.id, track.title, 39600000L, false, items[0].id, 32)
                                } else {
                                    ActionHelper.openUrl(track.id)
                                }
                            } else {
                                // The track load runs in the fragment's view lifecycle scope, so
                                // it is cancelled when the fragment's view is destroyed.
                                val scope = adapter.fragment.viewLifecycleOwner.lifecycleScope
                                val logId = track.id
                                val activity = BaseApplication.currentActivity
                                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                                    scope.launch(Dispatchers.IO) { LoadTrackLambda(activity, track, logId).run() }
                                }
                            }
                        }
                    }
                }
            }
            // The payload is a Ref.IntRef, so the handler reads whatever index it holds when the
            // click happens.
            14 -> {
                val handler = target as SearchResultsAdapter
                val positionRef = payload as Ref.IntRef
                val currentActivity = BaseApplication.currentActivity
                if (currentActivity != null && !currentActivity.isDestroyed && !currentActivity.isFinishing) {
                    val position = positionRef.element
                    // recommendationsAsked is set before anything else, so only the first click on this
                    // adapter shows the toast and can start a load. Later clicks do nothing, even
                    // if the first one found the track already loaded.
                    if (!handler.recommendationsAsked) {
                        handler.recommendationsAsked = true
                        ToastUtils.show(currentActivity, R.string.recommendations_search, Toast.LENGTH_SHORT)
                        // A HashSet keeps each non-blank track id once; for example, tracks with
                        // ids "a", "", "a" and "b" give the set {a, b}.
                        val ids = HashSet<String>()
                        val allItems = handler.owner.tracks
                        for (item in allItems) {
                            val value = item.id
                            if (!value.isBlank()) {
                                ids.add(value)
                            }
                        }
                        // The loader receives the clicked track, its position and the id set built
                        // above.
                        val track = handler.trackAt(position)
                        if (!track.isLoaded()) {
                            handler.fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO, block = SearchLoadLambda(track, currentActivity, handler, ids, position))
                        }
                    }
                }
            }
            // The adapter's fragment must be a ListFragment or the cast throws; the row's index is
            // passed to selectTab as the tab to show.
            13 -> {
                val adapter = target as SearchResultsAdapter
                val rowHolder = payload as TrackRow
                val identifier = rowHolder.index
                val fragment = adapter.fragment as ListFragment
                fragment.selectTab(identifier)
            }
            // Row positions in this adapter are shifted by one relative to the genre list; a
            // holder at position 3 reads index 2 from both GenreRegistry.all and chips.
            12 -> {
                val adapter = target as GenreAdapter
                val holder = payload as GenreChipViewHolder
                val index = holder.bindingAdapterPosition - 1
                // An unbound holder (no position) opens nothing.
                if (index < 0) return
                val activity = BaseApplication.currentActivity
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    // GenreRegistry.all(adapter.items) and adapter.chips are both read at the same
                    // index, so they must have the same length and order.
                    val genreSpec = GenreRegistry.all(adapter.items)[index]
                    var url = genreSpec.url
                    // A genre with a blank url falls back to the chip's name at the same index.
                    if (url.isBlank()) {
                        url = adapter.chips[index].name
                    }
                    // The radio entry is found by equality with GenreRegistry.radio and always
                    // opens AppSettings.radioUrl(), whatever its own url is.
                    val isRadio = genreSpec == GenreRegistry.radio
                    val label = genreSpec.labelRes
                    if (isRadio) {
                        PlaylistUtils.openRemote(AppSettings.radioUrl(), activity.getString(label))
                    } else if (genreSpec.kind == "r") {
                        PlaylistUtils.openRemote(url, activity.getString(label))
                    } else {
                        ActionHelper.openGenre(genreSpec.name, url)
                    }
                }
            }
            11 -> {
                val adapter = target as CountryChipAdapter
                val label = payload as TextView
                val currentActivity = BaseApplication.currentActivity
                if (currentActivity != null && !currentActivity.isDestroyed && !currentActivity.isFinishing) {
                    val searchItemList = ArrayList<SearchItem>()
                    // Each region code becomes a SearchItem holding the display name and the name
                    // from RegionSettings.
                    for (code in RegionSettings.regionSet.value) {
                        val name = RegionSettings.nameFor(code)
                        searchItemList.add(SearchItem(RegionSettings.displayNameFor(name), name))
                    }
                    if (searchItemList.size > 0) {
                        searchItemList.sortWith(TitleComparator(TitleSelector, 4))
                    }
                    // An empty region set shows an error toast instead of an empty picker.
                    if (searchItemList.isEmpty()) {
                        ToastUtils.show(currentActivity, R.string.invalid_response, Toast.LENGTH_SHORT)
                    } else {
                        val title = currentActivity.getString(R.string.choose_your_country)
                        val hint = currentActivity.getString(R.string.search_countries_c_search_for_countries_by_names)
                        // The chosen country is handed to CountryPickCallback together with the
                        // adapter and the label that was clicked.
                        Analytics.showPicker(PickerDialogs.pickList(searchItemList, title, hint, true, CountryPickCallback(21, adapter, label)), currentActivity, "")
                    }
                }
            }
            // The sync work runs on the activity's lifecycle scope with the IO dispatcher, so it
            // is cancelled when the activity is destroyed rather than when a fragment goes away.
            10 -> {
                val adapter = target as PlaylistAdapter
                val holder = payload as PlaylistDragItem
                val currentActivity = BaseApplication.currentActivity
                if (currentActivity != null && !currentActivity.isDestroyed && !currentActivity.isFinishing) {
                    val activity = BaseApplication.currentActivity
                    if (activity != null) {
                        activity.lifecycleScope.launch(Dispatchers.IO, block = SyncPlaylistCoroutine(adapter, holder))
                    }
                }
            }
            9 -> {
                val adapter = target as HomeCellAdapter
                val holder = payload as CellViewHolder
                val currentActivity = BaseApplication.currentActivity
                // This branch checks that the network is usable, not whether the activity is
                // finishing; with no network the click is ignored.
                if (currentActivity != null && AppUtils.isNetworkOk(currentActivity)) {
                    val position = holder.bindingAdapterPosition
                    if (position >= 0) {
                        val items = adapter.items
                        // Checking position <= lastIndex is the same bound as position < size; for
                        // 4 items, positions 0 to 3 pass.
                        if (position <= items.lastIndex) {
                            val cell = items[position]
                            // The cell's type string selects the destination, and any type not
                            // listed uses the cell's own url and title.
                            when (cell.type) {
                                "radio" -> PlaylistUtils.openRemote(AppSettings.radioUrl(), currentActivity.getString(R.string.top_hits))
                                "more" -> ActionHelper.openMore()
                                "yt_trending_music" -> {
                                    val regionName = RegionSettings.currentRegion()
                                    val regionUrls = PlaylistUtils.regionMap.value
                                    // The url comes from the current region's entry in the map. A
                                    // missing or blank entry falls back to the "us" entry, and if
                                    // that is also missing the url becomes empty.
                                    var url = regionUrls[regionName]
                                    if (url == null) {
                                        url = ""
                                    }
                                    if (url.isBlank()) {
                                        url = regionUrls["us"] ?: ""
                                    }
                                    // The localized url is built only after the fallback, so the
                                    // "us" url is localized too.
                                    val localizedUrl = AppUtils.localized(url)
                                    val title = BaseApplication.currentActivity?.getString(R.string.trending) ?: ""
                                    ActionHelper.showPlaylist(localizedUrl, false, title, 0L, false, false, 120)
                                }
                                "yt_top" -> {
                                    val activity = BaseApplication.currentActivity
                                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                                        ActionHelper.openPlaylist(PlaylistUtils.topHitsUrl(), activity.getString(R.string.top_hits), 0L, false, null, 60)
                                    }
                                }
                                "yt_common" -> ActionHelper.openByType(Paths.moviesUrl(currentActivity, cell, false, false), 1008)
                                "yt_movies" -> ActionHelper.openByType(Paths.moviesUrl(currentActivity, cell, false, true), 768)
                                "yt_movies_playlists" -> ActionHelper.openSearchLabel(Paths.moviesUrl(currentActivity, cell, true, true), currentActivity.getString(R.string.genre_movies))
                                "atplayer_releases" -> ActionHelper.showPlaylist(cell.url, false, cell.title, 39600000L, false, false, 112)
                                "spotify_top" -> ActionHelper.openSearch("spotify", false, HomeCellAdapter.buildSpotifyTitle(currentActivity), false, 24)
                                "yt_new_music_of_today" -> {
                                    val activity = BaseApplication.currentActivity
                                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                                        activity.lifecycleScope.launch(Dispatchers.IO) { LoadDefaultPlaylistsLambda(activity).run() }
                                    }
                                }
                                "tiktok_top" -> ActionHelper.openByType("tiktok" + currentActivity.getString(R.string.adult_videos), 1016)
                                else -> {
                                    // A cell of an unknown type with a blank url is ignored.
                                    if (cell.url.isBlank()) {
                                        return
                                    }
                                    ActionHelper.showPlaylist(cell.url, false, cell.title, 39600000L, false, false, 112)
                                }
                            }
                        }
                    }
                }
            }
            8 -> {
                val adapter = target as FileListAdapter
                val holder = payload as FileListAdapter.Row
                val position = holder.bindingAdapterPosition
                // An unbound holder (no position) opens nothing.
                if (position < 0) return
                // The adapter's lock is held while the entry is read and the action runs, so other
                // code that synchronizes on the same adapter waits until this handler returns.
                synchronized(adapter) {
                    val entry = adapter.items[position]
                    // The .jpg test ignores case, so "COVER.JPG" also opens by name instead of
                    // being shared.
                    if (entry.path.endsWith(".jpg", true)) {
                        ActionHelper.openByType(entry.name, 1022)
                    } else {
                        // For other files the path is resolved and its directory prepared before
                        // the shared url is built as the url prefix followed by the resolved path.
                        val filePath = Paths.resolve(entry.path)
                        Paths.ensureDir(filePath)
                        val imageUrl = AppSettings.urlPrefix.value + filePath
                        val trackName = entry.name
                        val musicLabel = BaseApplication.currentActivity?.getString(R.string.music).let { it ?: "" }
                        ActionHelper.shareTrack("$trackName $musicLabel", trackName, imageUrl)
                    }
                }
            }
            // Feed rows follow the same bound checks as the home cells: a negative position or one
            // past the end of the list is ignored.
            7 -> {
                val adapter = target as FeedAdapter
                val itemVH = payload as ItemViewHolder
                val currentActivity = BaseApplication.currentActivity
                if (currentActivity != null && !currentActivity.isDestroyed && !currentActivity.isFinishing) {
                    val position = itemVH.bindingAdapterPosition
                    if (position >= 0) {
                        val items = adapter.items
                        if (position < items.size) {
                            val itemSpec = items[position]
                            when (itemSpec.type) {
                                "top_by_country" -> ActionHelper.openTopByCountry()
                                "trending_by_country" -> ActionHelper.openTrendingByCountry()
                                "more" -> currentActivity.openDownload()
                                else -> {
                                    // Feed urls under the app's base url open as an in-app
                                    // playlist, and all others go to openUrl.
                                    if (itemSpec.url.startsWith(AppSettings.baseUrl(), false)) {
                                        ActionHelper.openPlaylist(itemSpec.url, itemSpec.title, 39600000L, false, null, 56)
                                    } else {
                                        ActionHelper.openUrl(itemSpec.url)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // getOrNull returns null for a negative or too large position, so an unbound holder
            // does nothing.
            6 -> {
                val adapter = target as CoverAdapter
                val holder = payload as CellViewHolder
                val position = holder.bindingAdapterPosition
                val items = adapter.items
                val cover = items.getOrNull(position)
                if (cover != null) {
                    // The last cover acts as a search entry: with 5 covers, position 4 starts an
                    // artist suggestion search, while positions 0 to 3 open by the cover's title.
                    if (position == items.size - 1) {
                        SearchController.startSearch(ArtistSuggestionSource())
                    } else {
                        ActionHelper.openByType(cover.title, 880)
                    }
                }
            }
            5 -> {
                val adapter = target as ChatAdapter
                val query = payload as String
                // The view's context must be an Activity. It is finished and reported to Analytics
                // before the search opens.
                val activity = view.context as Activity
                activity.finish()
                Analytics.onActivityFinish(activity)
                ActionHelper.openSearch(query, false, null, false, 30)
            }
            // The view's context must be a ChatActivity; the question's row id and text are sent
            // back as a human message stamped with the current time.
            4 -> {
                val adapter = target as ChatAdapter
                val questionMessage = payload as QuestionMessage
                (view.context as ChatActivity).sendMessage(HumanMessage(questionMessage.rowId, questionMessage.text, TimeUtils.now()))
            }
            3 -> {
                val adapter = target as SuggestionAdapter
                val trackVH = payload as TrackViewHolder
                // An unbound holder gives position -1, which getOrNull turns into null, so the
                // click is ignored.
                val item = adapter.items.getOrNull(trackVH.bindingAdapterPosition)
                if (item != null) {
                    val type = item.type
                    val keyword = item.keyword
                    // Any type but HISTORY is selected, while a HISTORY suggestion is removed from
                    // history. Kinds 1, 2 and 3 apply this same rule to different holder types.
                    if (type != KeywordType.HISTORY) {
                        adapter.onSuggestionSelect(keyword)
                    } else {
                        adapter.onHistoryRemove(keyword)
                    }
                }
            }
            // Same select or remove rule as the track rows, for genre suggestion holders.
            2 -> {
                val adapter = target as SuggestionAdapter
                val genreVH = payload as GenreViewHolder
                val item = adapter.items.getOrNull(genreVH.bindingAdapterPosition)
                if (item != null) {
                    if (item.type != KeywordType.HISTORY) {
                        adapter.onSuggestionSelect(item.keyword)
                    } else {
                        adapter.onHistoryRemove(item.keyword)
                    }
                }
            }
            // Same select or remove rule as the track rows, for artist suggestion holders.
            1 -> {
                val adapter = target as SuggestionAdapter
                val artistVH = payload as ArtistViewHolder
                val item = adapter.items.getOrNull(artistVH.bindingAdapterPosition)
                if (item != null) {
                    val type = item.type
                    val keyword = item.keyword
                    if (type != KeywordType.HISTORY) {
                        adapter.onSuggestionSelect(keyword)
                    } else {
                        adapter.onHistoryRemove(keyword)
                    }
                }
            }
            // The stored function receives the payload view, not the view that was clicked.
            0 -> {
                (target as (View) -> Unit).invoke(payload as View)
            }
            else -> {
                // Here the click is forwarded to the banner's listener with the stored ad info.
                val banner = target as IronSourceBannerLayout
                val adInfo = payload as AdInfo
                // Nothing happens when the banner has no listener.
                banner.levelPlayBannerListener?.onAdClicked(adInfo)
            }
        }
    }
}
