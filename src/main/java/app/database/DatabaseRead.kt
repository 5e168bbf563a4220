package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * Reads a result from the app's database with [block] in one transaction; [default] when it
 * fails. Run it directly or as the block of withContext on the database's dispatcher.
 */
class DatabaseRead<T>(
    private val context: Context,
    private val default: T,
    private val block: suspend (SQLiteDatabase) -> T,
) : suspend (CoroutineScope) -> T {
    override suspend fun invoke(scope: CoroutineScope) = run()

    @Suppress("UNCHECKED_CAST")
    suspend fun run() = TransactionWithResult(context, default, block)() as T
}
