package app.chart

import app.match.MatchItem
import app.match.MatchKey
import app.match.MatchResult
import app.timing.Timestamp

/** Rebuilds a [MatchResult]: mode 0 shifts every item's timestamp by the value, any other mode sets every item's density to it. */
class MatchMapper(val mode: Int) : Function2<MatchResult, Double, MatchResult> {

    /**
     * Mode 0 truncates value toward zero before adding, so 1500.9 shifts every timestamp by 1500
     * ms. Other modes store value as Float. Each item gets a fresh MatchKey built from its source
     * item, meta passes through unchanged, and empty matches give an empty result.
     */
    fun transform(src: MatchResult, value: Double): MatchResult = when (mode) {
        0 -> // shift each item's timestamp by value
            MatchResult(
                matches = src.matches.map { m ->
                    MatchItem(
                        timestamp = Timestamp(m.timestamp.origin, m.timestamp.milliseconds + value.toLong()),
                        snapshot = MatchKey(m),
                        spans = m.spans,
                        duration = m.duration,
                        density = m.density,
                    )
                },
                meta = src.meta,
            )
        else -> // replace each item's density with value
            MatchResult(
                matches = src.matches.map { m ->
                    MatchItem(
                        timestamp = m.timestamp,
                        snapshot = MatchKey(m),
                        spans = m.spans,
                        duration = m.duration,
                        density = value.toFloat(),
                    )
                },
                meta = src.meta,
            )
    }

    /**
     * Implementing Function2 lets MatchConfig hold a mapper as a plain (MatchResult, Double) ->
     * MatchResult.
     */
    override fun invoke(src: MatchResult, value: Double): MatchResult = transform(src, value)
}
