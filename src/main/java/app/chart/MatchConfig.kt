/*
 * Bundles a ranking with two MatchMapper transforms, and takes a starting score and duration from
 * a MatchResult; score is null when it has no matches.
 */
package app.chart

import app.match.MatchResult
import app.ranking.Ranking

class MatchConfig(
    matchResult: MatchResult,
    val ranking: Ranking,
    shifter: MatchMapper,
    scaler: MatchMapper,
) {
    val shifter: (MatchResult, Double) -> MatchResult = shifter
    val scaler: (MatchResult, Double) -> MatchResult = scaler
    val score: Double? = matchResult.matches.firstOrNull()?.density?.toDouble()
    val duration = matchResult.meta.duration
}
