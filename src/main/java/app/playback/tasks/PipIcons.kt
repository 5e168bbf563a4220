/*
 * Creates a new resource-backed Icon from the given context on each call, one for each
 * picture-in-picture control: previous, play, pause and next; none is cached.
 */
package app.playback.tasks

import android.content.Context
import android.graphics.drawable.Icon
import atradio.app.R

/** The icons of the picture-in-picture controls. */
object PipIcons {
    fun previousIcon(context: Context): Icon = Icon.createWithResource(context, R.drawable.ic_skip_previous_24)
    fun playIcon(context: Context): Icon = Icon.createWithResource(context, R.drawable.ic_play_24)
    fun pauseIcon(context: Context): Icon = Icon.createWithResource(context, R.drawable.ic_pause_24)
    fun nextIcon(context: Context): Icon = Icon.createWithResource(context, R.drawable.ic_skip_next_24)
}
