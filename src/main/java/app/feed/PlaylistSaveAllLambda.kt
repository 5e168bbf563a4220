/*
 * Reads the fragment adapter's search state and passes author, title, URL and whether more can
 * load to MessageHelper.savePlaylist.
 */
package app.feed

import app.artist.Track
import com.at.MainActivity

val playlistSaveAllLambda: suspend (
  MainActivity, String, Track, PlayerFragment) -> Unit =
{ activity, userData, track, fragment ->
    val adapter = fragment.searchAdapter
    val state = adapter.searchState
    MessageHelper.savePlaylist(activity, userData, track.author, state.title, state.url, adapter.canLoadMore())
}
