package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.playback.tasks.ErrorReporter
import com.at.AtDbTransactionWithResultException
import kotlinx.coroutines.CancellationException

class TransactionWithResult(
    private val context: Context, private val default: Any?, private val block: suspend (SQLiteDatabase) -> Any?,
) {
    suspend operator fun invoke(): Any? {
        // If the block throws other than a cancellation, the caller receives this default and the
        // transaction is rolled back.
        var result = default
        val db = DatabaseHelper.databaseFor(context).writableDatabase
        try {
            db.beginTransaction()
            result = block.invoke(db)
            // Reached only when the block completed; without it endTransaction would discard the
            // block's writes.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // A cancellation goes on to the caller, which stops too; the block is rolled back.
            if (e is CancellationException) throw e
            // The exception is reported, not rethrown, so the result stays the default.
            ErrorReporter.reportError(AtDbTransactionWithResultException(), true, ErrorReporter.buildErrorValues(e, false))
        } finally {
            db.endTransaction()
        }
        return result
    }
}
