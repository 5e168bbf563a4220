/*
 * Scrolls to the position held in another state with a spring animation, by scrolling the
 * difference; that state must hold a Number.
 */
package app.lyrics

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.runtime.State

suspend fun animateScrollToTarget(scrollState: ScrollState, targetState: State<*>) {
    scrollState.animateScrollBy(((targetState.value as Number).toInt() - scrollState.value).toFloat(), SpringSpec())
}
