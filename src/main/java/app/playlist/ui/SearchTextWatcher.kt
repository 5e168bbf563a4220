package app.playlist.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ListView
import atradio.app.R

/**
 * Narrows the playlists of the add-to-playlist dialog [view] to the typed text: mode 0 keeps the
 * titles containing it, other modes the titles starting with it.
 */
class SearchTextWatcher(private val view: View, private val mode: Int) : TextWatcher {
    override fun afterTextChanged(text: Editable) {
        val adapter = view.findViewById<ListView>(R.id.apd_list_items).adapter as? SearchableItemAdapter ?: return
        adapter.startsWithMode = mode != 0
        adapter.filter.filter(text)
    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) = Unit
}
