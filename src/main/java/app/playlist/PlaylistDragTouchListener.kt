package app.playlist

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import app.feed.OnStartDragListener
import app.feed.SearchResultsAdapter
import app.feed.TrackViewHolder

/**
 * mode decides how adapter and owner are cast. 0 expects PlaylistAdapter and PlaylistDragItem, and
 * 1 expects SearchResultsAdapter and TrackViewHolder. Otherwise they are a callback and its EditText. A
 * mismatched pair throws ClassCastException.
 */
class PlaylistDragTouchListener(
    val mode: Int,
    val adapter: Any,
    val owner: Any
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(
        view: View,
        event: MotionEvent
    ): Boolean {

        when (mode) {
            0 -> {

                val playlistAdapter = adapter as PlaylistAdapter
                val holder = owner as PlaylistDragItem

                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    (playlistAdapter.fragment as OnStartDragListener).startDrag(holder)
                }
                // Dragging starts on touch down. Returning false leaves the event to the view.
                return false

            }
            1 -> {

                val resultsAdapter = adapter as SearchResultsAdapter
                val holder = owner as TrackViewHolder

                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    (resultsAdapter.fragment as OnStartDragListener).startDrag(holder)
                }
                return false

            }
            else -> {

                val onClicked = adapter as (EditText) -> Unit
                val editText = owner as EditText

                // A tap on the right drawable area counts as a click on it
                return if (event.action == MotionEvent.ACTION_UP && view is EditText) {
                    view.performClick()
                    // The right drawable lies inside totalPaddingRight. With width 300 and padding
                    // 48, x of 252 or more hits it.
                    if (event.x >= (view.width - view.totalPaddingRight)) {
                        if (event.action == MotionEvent.ACTION_UP) {
                            onClicked(editText)
                        }
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }

            }
        }

    }

}
