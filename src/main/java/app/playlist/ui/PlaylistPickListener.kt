package app.playlist.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import kotlinx.coroutines.launch

/**
 * A tap on a playlist of the add-to-playlist [dialog], whose content is [view]: the dialog closes
 * and its callback receives the playlist.
 */
class PlaylistPickListener(private val dialog: AddToPlaylistDialog, private val view: View) : AdapterView.OnItemClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onItemClick(parent: AdapterView<*>, item: View?, position: Int, id: Long) {
        val picked = parent.getItemAtPosition(position) as PlaylistChoice
        // The keyboard opened by the search box goes with the dialog.
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
        dialog.callback?.let { callback ->
            dialog.scope.launch { (callback as suspend (PlaylistItem) -> Unit)(PlaylistItem(picked.id, picked.title)) }
        }
        dialog.dismiss()
    }
}
