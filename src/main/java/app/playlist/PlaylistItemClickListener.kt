/*
 * Opens the playlist's popup menu when a row is clicked.
 */
package app.playlist

import android.view.View
import app.fetch.Playlist
import com.at.BaseApplication

class PlaylistItemClickListener(
    val owner: PlaylistAdapter,
    val playlist: Playlist,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // There is only an else branch, so every mode behaves the same way. Nothing happens when
        // mainActivity or the view is null.
        when (mode) {
            else -> BaseApplication.mainActivity?.let {
                if (view != null) {
                    owner.showMenu(it, view, playlist)
                }
            }
        }
    }

}
