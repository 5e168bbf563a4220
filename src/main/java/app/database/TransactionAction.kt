package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.playback.tasks.ErrorReporter
import com.at.AtDbTransactionException
import kotlinx.coroutines.CancellationException

class TransactionAction(
    private val context: Context, private val block: suspend (SQLiteDatabase) -> Unit

) {
    suspend operator fun invoke() {
        // This runs outside the try, so a failure to open the database propagates to the caller.
        val db = DatabaseHelper.databaseFor(context).writableDatabase
        try {
            // The commit mark is set only if the block returns normally, so any exception leaves
            // it unset and endTransaction rolls the work back.
            db.beginTransaction()
            block.invoke(db)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // A cancellation goes on to the caller, which stops too; the block is rolled back.
            if (e is CancellationException) throw e
            // The failure is reported and swallowed; callers are not told the block was rolled
            // back.
            ErrorReporter.reportError(AtDbTransactionException(), true, ErrorReporter.buildErrorValues(e, false))
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        /** Saves the search [searchId] under [name], or under [title] when it has none. */
        suspend fun saveSearchName(context: Context, name: String?, title: String, searchId: Long) =
            TransactionAction(context) { it.execSQL("update playlist set name = ? where id = ?", arrayOf(name ?: title, searchId)) }()

        /** Stores how often, in ms, the search [searchId] is refreshed. */
        suspend fun saveRefreshInterval(context: Context, delay: Long, searchId: Long) =
            TransactionAction(context) { it.execSQL("update playlist set refresh_interval = ? where id = ?", arrayOf(delay, searchId)) }()
    }
}
