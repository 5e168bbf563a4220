package app.ranking

import app.match.MatchItem
import app.match.MatchResult

/**
 * The state of a continuous recognition: the first [matchResult], the checkpoints (milliseconds)
 * of the two listening rooms, the items kept at every checkpoint ([persistentItems]) and those kept
 * only while active ([timedItems]).
 */
class Ranking(
    val matchResult: MatchResult,
    val roomA: List<Double>,
    val roomB: List<Double>,
    val persistentItems: List<MatchItem>,
    val timedItems: List<MatchItem>,
)
