/*
 * Keeps one place for the database file location and a daemon single-thread coroutine dispatcher
 * for database work.
 */
package app.database

import android.content.Context
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

internal object DatabaseFiles {
    // Coroutine dispatcher backed by a single-thread scheduled executor
    val executor = Executors.newScheduledThreadPool(1) { Thread(it, "DatabaseFiles").apply { isDaemon = true } }.asCoroutineDispatcher()

    /**
     * Builds the path under the app data directory, so it needs no open database.
     */
    fun getDatabasePath(context: Context) = "${context.applicationInfo.dataDir}/databases/atplayer.db"

}
