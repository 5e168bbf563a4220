/*
 * Lists the device's music from MediaStore, grouped by artist when pageIndex is 3 and by album
 * otherwise. The query runs on the IO dispatcher in the view's lifecycle scope. The group names
 * then fill a plain ListView, and a tap opens that group's tracks as a playlist.
 */
package groups

import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import app.artist.Track
import app.fetch.Playlist
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import localpages.LocalPageFragment

/**
 * The offline tab's groups page: the local music by artist (page 3) or else by album; a tap on a
 * group plays its tracks.
 */
class GroupsPageFragment : LocalPageFragment() {
    /**
     * readGroups reads this when the view is created, so it must be set before then; any value
     * other than 3 groups by album.
     */
    var pageIndex = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ListView(inflater.context)

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        val list = view as ListView
        viewLifecycleOwner.lifecycleScope.launch {
            val groups = withContext(Dispatchers.IO) { readGroups() }
            list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, groups.keys.toList())
            // Rows and map entries come from the same sorted map in the same order, so
            // elementAt(position) picks the tapped group.
            list.setOnItemClickListener { _, _, position, _ ->
                (activity as? MainActivity)?.openPlaylist(Playlist(groups.values.elementAt(position)))
            }
        }
    }

    private fun readGroups(): Map<String, List<Track>> {
        val column = if (pageIndex == 3) MediaStore.Audio.Media.ARTIST else MediaStore.Audio.Media.ALBUM
        val projection = arrayOf(MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, column)
        val tracks = ArrayList<Pair<String, Track>>()
        requireContext().contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, column
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val track = Track(path = cursor.getString(0) ?: "", title = cursor.getString(1) ?: "", artist = cursor.getString(2) ?: "")
                tracks.add((cursor.getString(3) ?: "") to track)
            }
        }
        // groupBy keeps each group's tracks in cursor order, and toSortedMap orders the groups by
        // a case-sensitive String compare, for example "Zed" before "abba".
        return tracks.groupBy({ it.first }, { it.second }).toSortedMap()
    }
}
