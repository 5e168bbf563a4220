package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * Writes [state] to the app's database in one transaction; run it directly or as the block of
 * withContext on the database's dispatcher.
 */
class StateUpdater(
    private val context: Context,
    private val state: suspend (SQLiteDatabase) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() = TransactionAction(context, state)()
}
