package app.feed

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.artist.Track
import app.database.DatabaseFiles
import app.database.DatabaseHelper
import app.database.TransactionAction
import app.download.ApiUrls
import app.fetch.ActionSource
import app.fetch.PairResolver
import app.fetch.Playlist
import app.playback.ListFetchTask
import app.playback.tasks.PlaybackController
import app.playlist.loadTracks
import app.repository.PlaylistRepository
import app.ui.listeners.ClickDispatcher
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import results.SearchRowAdapter

/**
 * The rows of a list screen ([fragment]): the search chips while the list is a search's results,
 * the entries of a genre page, the tracks of [searchState], and a footer that shows loading and
 * "not found". A tap plays the list from a media track and opens another row (album, artist, link,
 * page; ClickDispatcher kind 15), a search's row has a button for its recommendations (kind 14), the
 * row menu is handled by TrackMenuListener and the chips by FeedClickListener. [pendingLoad] fills
 * the list when it is shown, and [loadListener] chains its next pages.
 */
class SearchResultsAdapter(val fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @set:JvmName("assignSearchState")
    var searchState = Playlist()
        set(value) {
            field = value
            rebuildItems(value)
        }
    val owner get() = searchState

    /** The entries of a genre page, shown above its tracks. */
    var tracks: List<Track> = emptyList()

    /** The rows: [HEADER], [GENRE], the tracks, [FOOTER]. */
    var items: List<Any> = emptyList()
    var currentTrack: Track? = null
    var pendingLoad: ActionSource? = null
    var loadListener: PairResolver? = null
    val handler = Handler(Looper.getMainLooper())
    var headerView: View? = null
    var footerView: View? = null

    /** The kind of page (8: bookmarks) and the search chip chosen (3 to 6). */
    var pageType = 0
    var chipMode = 0

    /** Fetch again when shown, rather than show the stored copy; [isLoaded] skips fetching. */
    var isRefreshing = false
    var isBackgroundSync by this::isRefreshing
    var isLoaded = false
    var isLoading = false

    /** Set once the list has shown tracks. */
    var isInitialized = false

    /** Tell when a load finds nothing. */
    var hasError = false
    var showNoResultsIcon by this::hasError

    /** A pinned list keeps all its tracks; others keep the last [MAX_TRACKS]. */
    var isPinned = false
    var isPlaylist by this::isPinned

    /** Rows can be dragged and the menu edits the list. */
    var isEditing = false

    /** The query holds " music" that the track and artist searches leave out. */
    var isLocked = false

    /** Recommendations were asked for from a row. */
    var recommendationsAsked = false

    /** The list's query stands for the last search when it has none of its own. */
    var isSearchFallback = false

    /** A resumed list starts playing once loaded ([playWhenLoaded]), shuffled and repeating as asked. */
    var playWhenLoaded = false
    var resumeShuffled = false
    var resumeRepeating = false

    /** The next page loaded replaces the tracks shown; [isPaused] keeps a resumed list from playing. */
    var isFirstPage = false
    var isPaused = false
    @set:JvmName("assignProgressVisible")
    var isProgressVisible = false
        set(value) {
            field = value
            updateFooter()
        }

    /** The keyword of the list: its first track's artist. */
    private var keyword = ""

    val isRadioPage get() = searchState.loadMode == 120 || searchState.loadMode == 121
    val shouldRestorePosition get() = searchState.id != -1L && searchState.id == Options.playlistId
    val searchParams get() = SearchParams(searchState.loadMode)

    class SearchParams(val type: Int)

    private val scope get() = fragment.lifecycleScope

    fun isSearching() = searchState.query.isNotBlank()
    fun hasMoreTracks() = searchState.tracks.size < searchState.trackCount
    fun canLoadMore() = hasMoreTracks() || loadListener != null
    fun getTrack(position: Int) = searchState.tracks[position]
    fun trackAt(position: Int) = getTrack(position)

    fun setSearchState(playlist: Playlist) {
        searchState = playlist
    }

    fun rebuildItems(playlist: Playlist) {
        val rows = ArrayList<Any>()
        if (playlist.query.isNotBlank()) rows.add(HEADER)
        if (playlist.genreId.isNotEmpty()) rows.add(GENRE)
        rows.addAll(playlist.tracks)
        rows.add(FOOTER)
        items = rows
    }

    fun setKeywordFromFirstTrack() {
        keyword = searchState.tracks.firstOrNull()?.artist ?: ""
    }

    /** Redraws the list and stores it as it is now. */
    fun scheduleRefresh() {
        notifyDataSetChanged()
        scope.launch(Dispatchers.IO) { persistState(searchState) }
    }

    fun setHeaderFooterVisible(visible: Boolean) {
        headerView?.isVisible = visible
        footerView?.isVisible = visible
    }

    fun setProgressVisible(visible: Boolean) {
        isProgressVisible = visible
    }

    /** Stores [playlist] as the list of this screen. */
    suspend fun persistState(playlist: Playlist) {
        val context = fragment.context ?: return
        withContext(DatabaseFiles.executor) {
            TransactionAction(context) { db -> PlaylistRepository.writePlaylist(db, playlist) }()
        }
    }

    suspend fun saveState() = refreshStatusCoroutine()

    /** Loads the list when it is shown, unless it counts as loaded and has tracks. */
    fun loadIfAttached() {
        if (!fragment.isAdded || isLoading || (isLoaded && !isRefreshing && searchState.hasTracks())) return
        val context = fragment.requireContext()
        isLoading = true
        setProgressVisible(true)
        scope.launch(Dispatchers.IO) {
            // A list that is not stored is fetched from its address on the backend; a search's load fetches its words.
            if (searchState.isEmpty() && searchState.id == -1L && !isSearching() && ApiUrls.resolveUrl(searchState.url).startsWith(ApiUrls.getBaseUrl()))
                ListFetchTask(context, searchState, searchState.url, "")()
            // Without a load of its own, the list shows the copy stored under its address.
            if (!SaveStateCoroutine(this@SearchResultsAdapter)()) {
                // A list known by its id (the bookmarks, the history) is read by it, again when refreshed; others by their address.
                if (isRefreshing && searchState.id != -1L) searchState.tracks.clear()
                if (searchState.isEmpty()) {
                    searchState.tracks.addAll(if (searchState.id != -1L) DatabaseHelper.databaseFor(context).readableDatabase.loadTracks(searchState.id)
                        else PlaylistRepository.loadPlaylist(context, searchState.url.ifEmpty { searchState.title }).tracks)
                }
                afterLoad(searchState)
            }
        }
    }

    /** The page that follows the tracks shown, filled by [loadListener] then [pendingLoad]. */
    suspend fun loadMore(scope: CoroutineScope): Playlist {
        val page = Playlist()
        page.query = searchState.query
        page.loadMode = searchState.loadMode
        scope.ensureActive()
        loadListener?.resolve(searchState, page)
        pendingLoad?.execute(page)
        return page
    }

    /** Adds the tracks of [page] that the list lacks, then redraws and stores it. */
    suspend fun loadTracks(activity: MainActivity, page: Playlist) {
        val known = searchState.tracks.map { it.identityKey() }.toHashSet()
        val added = page.tracks.filter { known.add(it.identityKey()) }
        searchState.trackCount = maxOf(searchState.trackCount, page.trackCount)
        withContext(Dispatchers.Main) {
            if (isFirstPage) searchState.tracks.clear()
            isFirstPage = false
            searchState.tracks.addAll(added)
            isProgressVisible = false
            rebuildItems(searchState)
            notifyDataSetChanged()
            if (added.isEmpty() && hasError) ToastUtils.show(activity, R.string.no_results)
        }
        persistState(searchState)
    }

    /** After a load: ends the "Loading…" row, redraws the list, tells when it is empty, and restores the playing state. */
    suspend fun afterLoad(playlist: Playlist) {
        withContext(Dispatchers.Main) {
            isLoaded = true
            isRefreshing = false
            isProgressVisible = false
            rebuildItems(searchState)
            notifyDataSetChanged()
            if (playlist.isEmpty()) {
                if (hasError) ToastUtils.show(fragment.context, R.string.not_found)
                emptyStateCoroutine(playlist, 0L)
            } else {
                isInitialized = true
                setKeywordFromFirstTrack()
                RefreshAfterLoadJob(playlist, this@SearchResultsAdapter).run()
                resumeIfAsked()
            }
        }
    }

    private fun resumeIfAsked() {
        if (!playWhenLoaded || isPaused) return
        playWhenLoaded = false
        Options.shuffle = resumeShuffled
        if (resumeRepeating) Options.repeat = 1
        play(searchState.position.coerceIn(0, searchState.tracks.size - 1))
    }

    fun play(index: Int) {
        if (index < 0) return
        PlaybackController.playPlaylist(searchState, 1, index, 0L)
        currentTrack = searchState.tracks[index]
        Options.playlistId = searchState.id
        BaseApplication.mainActivity?.loadPlaylist(searchState)
        notifyDataSetChanged()
    }

    /** Searches the list's keyword (its first artist). */
    fun openKeyword() {
        if (keyword.isNotBlank()) MessageHelper.searchArtist(keyword)
    }

    /** Searches the query of the list again with the source [type] (140 download, 141 podcasts). */
    fun startSearch(mode: Int, type: Int) {
        val activity = BaseApplication.mainActivity ?: return
        val query = searchState.query
        if (query.isBlank()) return
        chipMode = mode
        activity.lifecycleScope.launch(Dispatchers.IO) { LoadAndShowTask(activity, query, type, 0L, false).run() }
    }

    /** Looks the query up on the backend's search page. */
    fun openWebSearch() {
        val query = searchState.query.ifBlank { keyword }
        if (query.isNotBlank()) ToastUtils.openUrl(fragment.context, ApiUrls.searchUrl(query), true)
    }

    fun stripMusicKeyword() {
        searchState.query = searchState.query.replace(Regex("\\s*\\bmusic\\b", RegexOption.IGNORE_CASE), "").trim()
        isLocked = false
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = when (items[position]) {
        HEADER -> 0
        GENRE -> 1
        FOOTER -> 3
        else -> 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> object : RecyclerView.ViewHolder(header(parent)) {}
        1 -> ItemClickListener(RecyclerView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
        3 -> object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setPadding(0, PADDING * 2, 0, PADDING * 2)
            footerView = this
        }) {}
        else -> TrackRow(LayoutInflater.from(parent.context).inflate(R.layout.play_track_row, parent, false))
    }

    private fun header(parent: ViewGroup): View {
        val row = LinearLayout(parent.context)
        row.setPadding(PADDING, PADDING, PADDING, PADDING)
        for ((text, action) in CHIPS) {
            row.addView(TextView(parent.context).apply {
                setText(text)
                setPadding(PADDING, PADDING, PADDING, PADDING)
                setOnClickListener(FeedClickListener(this@SearchResultsAdapter, action))
            })
        }
        // Not the header that a load folds away: the chips stay for the results shown.
        return HorizontalScrollView(parent.context).apply { addView(row) }
    }

    private fun updateFooter() {
        (footerView as TextView?)?.setText(if (isProgressVisible) R.string.loading else R.string.not_found)
        footerView?.isVisible = isProgressVisible || searchState.isEmpty()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TrackRow -> holder.bind(items[position] as Track)
            is ItemClickListener -> if (tracks.isEmpty()) scope.launch { BuildGenreListJob(this@SearchResultsAdapter, holder).run() }
                else SetAdapterJob(this, holder).run()
            else -> if (holder.itemView === footerView) updateFooter()
        }
    }

    /** A track row: cover, title and subtitle, the download's progress and result, and the menu. */
    inner class TrackRow(view: View) : TrackViewHolder(view, view.findViewById(R.id.play_progress), view.findViewById(R.id.play_status)) {
        private val cover: ImageView = view.findViewById(R.id.play_cover)
        private val title: TextView = view.findViewById(R.id.play_title)
        private val subtitle: TextView = view.findViewById(R.id.play_subtitle)
        private val menu: View = view.findViewById(R.id.play_menu)
        private val recommendations: View = view.findViewById(R.id.play_recommendations)

        fun bind(track: Track) {
            title.text = track.displayName()
            title.setTypeface(null, if (track === currentTrack) Typeface.BOLD else Typeface.NORMAL)
            subtitle.text = track.getSubtitle(itemView.context)
            Glide.with(fragment).load(track.imageUrl).placeholder(R.drawable.art1).into(cover)
            val position = Ref.IntRef().apply { element = searchState.tracks.indexOf(track) }
            // An album, artist, link or page opens (ClickDispatcher kind 15, whose checks before its media ones
            // come first here too, address or not); only media plays.
            val opens = track.category == "all_songs" || track.category == "trending_songs_ht" || track.id.startsWith("JAR_") || track.id.startsWith("JAL_") || track.typeCode == 207
            itemView.setOnClickListener(when {
                !opens && (track.isVideo() || track.isAudio() || track.isStream()) -> View.OnClickListener { play(searchState.tracks.indexOf(track)) }
                track.isPlayable() -> ClickDispatcher(15, SearchRowAdapter(fragment, searchState.tracks), position)
                else -> null
            })
            // A search's results ask for the songs recommended for a row, put after it.
            recommendations.isVisible = isSearching()
            recommendations.setOnClickListener(ClickDispatcher(14, this@SearchResultsAdapter, position))
            menu.setOnClickListener { showMenu(this, track) }
            if (isEditing) cover.setOnTouchListener(app.playlist.PlaylistDragTouchListener(1, this@SearchResultsAdapter, this))
            else cover.setOnTouchListener(null)
        }
    }

    private fun showMenu(row: TrackRow, track: Track) {
        val activity = BaseApplication.mainActivity ?: return
        val popup = PopupMenu(row.itemView.context, row.itemView)
        popup.inflate(R.menu.menu_track)
        for (id in EDIT_ITEMS) popup.menu.findItem(id)?.isVisible = isEditing
        val position = Ref.IntRef()
        position.element = searchState.tracks.indexOf(track)
        popup.setOnMenuItemClickListener(TrackMenuListener(this, row, track, position, activity))
        popup.show()
    }

    /** Moves the track at row [from] to row [to], as a drag does. */
    fun moveRow(from: Int, to: Int) {
        val moved = items[from] as? Track ?: return
        if (items[to] !is Track) return
        searchState.tracks.remove(moved)
        searchState.tracks.add(s2.ListHelper.adjustedPosition(to, items), moved)
        rebuildItems(searchState)
        notifyItemMoved(from, to)
    }

    companion object {
        private val HEADER = Any()
        private val GENRE = Any()
        private val FOOTER = Any()
        private const val PADDING = 24
        const val MAX_TRACKS = 500
        private val EDIT_ITEMS = intArrayOf(R.id.tm_remove_from_current_playlist, R.id.tm_top, R.id.tm_bottom)

        /** Chips of a search's results, one for each action of FeedClickListener (5 and 9 repeat 3 and 8). */
        private val CHIPS = listOf(
            R.string.play_chip_tracks to 11, R.string.play_chip_artists to 12,
            R.string.play_chip_web to 8, R.string.play_chip_save to 7,
            R.string.play_chip_home to 0, R.string.play_chip_artwork to 1, R.string.play_chip_all to 2,
            R.string.play_chip_artist to 3, R.string.play_chip_subscription to 4, R.string.play_chip_download to 6,
            R.string.play_chip_picker to 10, R.string.play_chip_podcasts to 13, R.string.play_chip_premium to 14,
        )

        /** Marks the playing track in [adapter]'s list, then stores the list and realigns the queue to it. */
        fun restorePlayback(adapter: SearchResultsAdapter) {
            if (PlaybackController.isPlaying) adapter.currentTrack = PlaybackController.currentTrack()
            adapter.notifyDataSetChanged()
            adapter.isLoading = true
            adapter.scope.launch(Dispatchers.IO) { PlaylistRestoreJob(adapter).run() }
        }

        /** Keeps the last [MAX_TRACKS] tracks of [playlist] unless [adapter]'s list is pinned. */
        fun truncateTracks(playlist: Playlist, adapter: SearchResultsAdapter) {
            if (!adapter.isPinned && playlist.tracks.size > MAX_TRACKS) {
                playlist.tracks.subList(0, playlist.tracks.size - MAX_TRACKS).clear()
            }
        }

        /** The chips this screen does not offer. */
        fun showToast(adapter: SearchResultsAdapter) = ToastUtils.show(adapter.fragment.context, R.string.not_found)
    }
}
