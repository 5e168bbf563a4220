package core

import app.feed.PlayerFragment
import kotlinx.coroutines.CoroutineScope

/** Reloads [fragment]'s list, e.g. once the history it shows was cleared. */
fun RefreshListJob(fragment: PlayerFragment): suspend CoroutineScope.() -> Unit = {
    fragment.refresh()
}
