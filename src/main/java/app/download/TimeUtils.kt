package app.download

import java.util.Calendar

/** Time helpers of the player. */
object TimeUtils {
    /** A calendar shared by date formatting on the main thread. */
    val calendar: Calendar by lazy { Calendar.getInstance() }

    /** Seek bar units for [ms] milliseconds: whole seconds. */
    fun toProgress(ms: Long) = (ms / 1000).toInt()
}
