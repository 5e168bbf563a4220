/*
 * Emits a MatchResult at each checkpoint from the ranking's two rooms after delaying until it.
 * Each result combines persistent items with the timed items active at that checkpoint, then is
 * shifted and rescaled by the config's mappers.
 */
package app.chart

import app.filter.MatchFilters
import app.match.MatchResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

suspend fun FlowCollector<MatchResult>.emitMatches(config: MatchConfig) {
    // Throws if the config's first match is missing; the start position is that density plus the
    // duration.
    var position = config.score!! + config.duration
    while (coroutineContext.isActive) {
        // next checkpoint after the current position, taken from both checkpoint sets
        val checkpoints = (config.ranking.roomA + config.ranking.roomB).sorted()
        // Ends the flow once no checkpoint lies beyond the current position.
        val next = checkpoints.firstOrNull { it > position } ?: break
        val wait = next - position
        delay(wait.toLong())
        position = next

        val active = config.ranking.timedItems
            .filter {
                it.matches.any { span ->
                    var seconds = position
                    if (position > 0)
                        // Positive positions are divided by 1000 before the filter check, while
                        // zero passes unchanged.
                        seconds /= 1000
                    MatchFilters.isActiveAt(span, seconds)
                }
            }
        val items = config.ranking.persistentItems + active
        val result = MatchResult(items, config.ranking.matchResult.meta)
        val shifted = config.shifter(result, next - config.duration)
        emit(config.scaler(shifted, wait))
    }
}
