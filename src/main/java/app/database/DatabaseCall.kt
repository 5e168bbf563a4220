package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.CoroutineScope

/** Runs [block] on the app's database, as a block for withContext(DatabaseFiles.executor, ...). */
class DatabaseCall(private val context: Context, private val block: suspend (SQLiteDatabase) -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = block(DatabaseHelper.databaseFor(context).writableDatabase)
}
