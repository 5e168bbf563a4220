/*
 * Shows the popular shelf as a horizontal three-row grid inside each ShelfViewHolder. Binding
 * builds a suspend block that loads a locale-specific popular playlist, places the default tracks
 * before it and converts all tracks into cells. It then pads the list with up to two extra cells
 * and appends a final "more" cell. loadCells runs the block, and ShelfCellsCallback receives the
 * resulting cells.
 */
package home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.ApiUrls
import app.download.ArtistInfo
import app.download.CellItem
import app.download.DefaultTracks
import app.download.LocaleHelper
import app.home.HomeFragment
import atradio.app.R
import callbacks.ShelfCellsCallback
import com.at.BaseApplication
import app.artist.Track
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import app.shelf.ShelfHeaderAdapter
import app.shelf.ShelfViewHolder
import app.download.localeParam
import app.fetch.toCellItems
import java.util.Collections

class PopularShelfAdapter(
    id: Int,
    fragment: Fragment,
) : ShelfHeaderAdapter(id, fragment) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val recyclerCell = inflater.inflate(R.layout.recycler_cell, parent, false)
        return ShelfViewHolder(recyclerCell)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        holder as ShelfViewHolder
        // This is the GridLayoutManager span count. With HORIZONTAL orientation it is the number
        // of rows, so cells fill columns of three.
        val rows = 3
        val layoutManager =
            GridLayoutManager(
                fragment.context,
                rows,
                RecyclerView.HORIZONTAL,
                false,
            )
        holder.recyclerView.layoutManager = layoutManager
        val block: suspend () -> List<CellItem> =
            {
                val playlist = Playlist()
                val context = fragment.context
                if (context != null) {
                    // Runs only when the fragment has a context. Otherwise the playlist stays
                    // empty and only default tracks reach the shelf.
                    val url = ApiUrls.popularListUrl + LocaleHelper.localeParam(LocaleHelper.currentLocale())
                    PlaylistUtils.loadPlaylist(context, playlist, url, "")
                }
                val playlistTracks = playlist.items.toMutableList()
                val tracks = ArrayList<Track>()
                val defaultTracks = listOf(*DefaultTracks.items)
                for (track in defaultTracks) {
                    val titleRes = track.titleRes
                    // A titleRes of -1 means the track has no title resource. Other tracks get
                    // their title from the string resource, or an empty title when appContext is
                    // null. The titles are written into the DefaultTracks items themselves.
                    if (titleRes != -1L) {
                        track.title = BaseApplication.appContext?.getString(titleRes.toInt()) ?: ""
                    }
                }
                tracks.addAll(defaultTracks)
                tracks.addAll(playlistTracks)
                if (tracks.size > 8) {
                    // Runs only with at least nine tracks. The two swaps move the track at index 8
                    // to index 5, the track at 5 to 6, and the track at 6 to 8.
                    Collections.swap(tracks, 8, 5)
                    Collections.swap(tracks, 8, 6)
                }
                val items = PlaylistUtils.toCellItems(tracks)
                // Pad with extra cells so that, with the final "more" cell, the count is a multiple of 3
                val size = items.size
                if ((size + 2) % 3 == 0 || size % 3 == 0) {
                    // Padding keeps the final count, including "more", a multiple of 3. Size 7:
                    // (7+2)%3 is 0, so one cell is added, making 8, and "more" makes 9. Size 8: no
                    // padding, and "more" makes 9. Size 9: both checks pass, giving 11, and "more"
                    // makes 12.
                    val keyUrl = ArtistInfo.imageUrl(HomeFragment.featuredVideoIds.random())
                    val word = BaseApplication.mainActivity?.getString(R.string.top_hits) ?: ""
                    items.add(
                        CellItem(R.string.top_music, keyUrl, word, "yt_common"),
                    )
                }
                if (size % 3 == 0) {
                    // Tests the size captured before the first addition, so the second cell is
                    // added only when the original count was a multiple of 3.
                    val keyUrl = ArtistInfo.imageUrl(HomeFragment.videoIdsGroupB1.random())
                    items.add(
                        CellItem(
                            R.string.new_music,
                            keyUrl, BaseApplication.mainActivity?.getString(R.string.trending) ?: "", "yt_common",
                        ),
                    )
                }
                val newsVideoId = HomeFragment.newsVideoIds.random()

                items.add(
                    CellItem(
                        -1,
                        ArtistInfo.imageUrl(newsVideoId), BaseApplication.mainActivity?.getString(R.string.more) ?: "", "more",
                    ),
                )
                items
            }
        val onSuccess =
            ShelfCellsCallback(
                20,
                holder,
                this,
            )
        // The block is passed unevaluated, so nothing loads until loadCells runs it.
        loadCells(block, onSuccess)
    }
}
