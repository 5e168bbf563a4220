/*
 * Runs the adapter's pending load on a copy of its search state, copies the result back, trims
 * tracks and calls afterLoad; returns false if nothing is pending.
 */
package app.feed

import app.fetch.PlaylistUtils

class SaveStateCoroutine(private val owner: SearchResultsAdapter) {
    suspend operator fun invoke(): Boolean {
        val pendingLoad = owner.pendingLoad ?: return false
        val playlist = PlaylistUtils.copyPlaylist(owner.searchState)
        pendingLoad.execute(playlist)
        PlaylistUtils.copyPlaylistInto(playlist, owner.searchState)
        SearchResultsAdapter.truncateTracks(owner.searchState, owner)
        owner.afterLoad(playlist)
        return true
    }

}
