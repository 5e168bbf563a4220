package app.match

import app.timing.Timestamp

/** A recognition result: the matched items and what is known of the recording ([meta]). */
class MatchResult(val matches: List<MatchItem>, val meta: MatchMeta)

/** The recording a result belongs to; [duration] is its length in milliseconds. */
class MatchMeta(val duration: Double)

/**
 * One match: when it was taken ([timestamp]), the spans of the song in seconds where it holds
 * ([spans]), its length and how dense it is. [snapshot] keeps the item it was rebuilt from.
 */
class MatchItem(
    val timestamp: Timestamp,
    val snapshot: MatchKey?,
    val spans: List<ClosedFloatingPointRange<Double>>,
    val duration: Double,
    val density: Float,
) {
    val matches get() = spans
}

/** The item a rebuilt match was made from. */
class MatchKey(val source: MatchItem)
