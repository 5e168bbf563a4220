package app.filter

/** Filters of recognition matches. */
object MatchFilters {
    /** Whether the span [span] (seconds) covers the time [seconds]. */
    fun isActiveAt(span: ClosedFloatingPointRange<Double>, seconds: Double) = seconds in span
}
