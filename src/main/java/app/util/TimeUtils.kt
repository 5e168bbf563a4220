package app.util

/** The clock that chat messages are stamped with: util.TimeUtils. */
object TimeUtils {
    fun currentMillis() = util.TimeUtils.now()
}
