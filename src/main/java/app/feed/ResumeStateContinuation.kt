package app.feed

import app.fetch.Playlist

class ResumeStateContinuation(
    private val owner: ResultCallback,
) {
    private var result: Any? = null

    /**
     * Keeps the value, a playlist, then has owner load into it and gives back what that returns.
     */
    suspend fun resume(value: Any?): Any {
        result = value
        return owner.execute(value as Playlist)
    }
}
