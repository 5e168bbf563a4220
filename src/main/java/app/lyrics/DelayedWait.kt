package app.lyrics

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.runtime.State

suspend fun DelayedWait(player: ScrollState, timeoutState: State<*>) {
    // Scrolls by target minus current offset. For example, target 300 at offset 120 scrolls 180. A
    // non-Number value throws.
    player.animateScrollBy(((timeoutState.value as Number).toInt() - player.value).toFloat(), SpringSpec())
}
