/*
 * Drags the player container, not the touched view, with the finger: the offset between box and
 * finger is taken on each down and kept on each move.
 */
package app.playback.tasks

import android.view.MotionEvent
import android.view.View
import com.at.MainActivity

/** Drags the floating player (its video, kind 0, or its cast view, kind 1) with the finger. */
class TouchListener(private val activity: MainActivity, kind: Int) : View.OnTouchListener {
    private var dx = 0f
    private var dy = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val box = activity.pipContainer ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // For example, with the box at x 100 and the finger at raw x 250, dx is -150;
                // moving the finger to 300 puts the box at 150.
                dx = box.x - event.rawX
                dy = box.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                box.x = event.rawX + dx
                box.y = event.rawY + dy
            }
            else -> return false
        }
        // Consuming the down event is what lets the view receive the gesture's move events.
        return true
    }
}
