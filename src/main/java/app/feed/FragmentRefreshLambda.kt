/*
 * For page 0, resets the keyword from the first track; every page schedules an adapter refresh.
 */
package app.feed

import app.playlist.LoadedPage

val fragmentRefreshLambda: suspend PlayerFragment.(LoadedPage) -> Unit = { state ->
    val adapter = searchAdapter
    if (state.pageIndex == 0) adapter.setKeywordFromFirstTrack() else Unit
    adapter.scheduleRefresh()
}
