package app.feed

class ResumeStateContinuation(
    private val owner: ResultCallback,
) {
    private var result: Any? = null

    /**
     * Keeps the value, then returns whatever owner.onResult(null) gives back.
     */
    suspend fun resume(value: Any?): Any {
        result = value
        return owner.onResult(null)
    }
}
