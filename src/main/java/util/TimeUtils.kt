package util

/** The clock that message times are taken from. */
object TimeUtils {
    fun now() = System.currentTimeMillis()
}
