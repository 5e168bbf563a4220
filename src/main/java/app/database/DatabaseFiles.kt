package app.database

import android.content.Context
import bh.h1_2
import bh.k2_2
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

internal object DatabaseFiles {
    // Coroutine dispatcher backed by a single-thread scheduled executor
    val executor = h1_2(Executors.newScheduledThreadPool(1, k2_2(AtomicInteger())))

    /**
     * The path is assembled from dataDir, so it points at the file whether or not the database
     * exists yet.
     */
    fun getDatabasePath(c: Context) = "${c.applicationInfo.dataDir}/databases/atplayer.db"

}
