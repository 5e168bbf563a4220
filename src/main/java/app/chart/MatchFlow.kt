package app.chart

import app.filter.MatchFilters
import app.match.MatchResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

/**
 * Emits one result per checkpoint after score + duration, in ascending order. Stops when no later
 * checkpoint is left or the coroutine is cancelled. Throws if score is null.
 */
suspend fun FlowCollector<MatchResult>.emitMatches(config: MatchConfig) {
    var f0 = config.score!! + config.duration
    while (coroutineContext.isActive) {
        // next checkpoint after the current position, taken from both checkpoint sets
        val monitorNext = (config.ranking.roomA + config.ranking.roomB).sorted()
        val vai = monitorNext.firstOrNull { it > f0 } ?: break
        val delay = vai - f0
        delay(delay.toLong())
        f0 = vai

        val dis = config.ranking.timedItems
            .filter {
                it.matches.any { y ->
                    var sub = f0
                    if (f0 > 0)
                        // A positive position is divided by 1000 before the active check, so 2500
                        // becomes 2.5.
                        sub /= 1000
                    MatchFilters.isActiveAt(y, sub)
                }
            }
        val up = config.ranking.persistentItems + dis
        val bang = MatchResult(up, config.ranking.matchResult.meta)
        val cung = config.shifter(bang, vai - config.duration)
        // The scaler gets the wait just slept.
        emit(config.scaler(cung, delay))
    }
}
