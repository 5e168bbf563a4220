/*
 * Runs a suspend block against the writable database without beginning a transaction and returns
 * the block's value. Any Exception thrown while opening the database or running the block is
 * reported through ErrorReporter, and Unit is returned instead.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.playback.tasks.ErrorReporter
import com.at.AtDbWriteException

class WriteTransaction(
    private val context: Context, private val block: suspend (db: SQLiteDatabase) -> Any?,

    ) {
    suspend operator fun invoke(): Any? {
        try {
            val db = DatabaseHelper.databaseFor(context).writableDatabase
            return block.invoke(db)
        } catch (e: Exception) {
            ErrorReporter.reportError(AtDbWriteException(), true, ErrorReporter.buildErrorValues(e, false))
        }
        // Reached only after a reported failure.
        return Unit
    }

}

/** Runs [block] on the writable database of [context], as [WriteTransaction] does. */
suspend fun writeTransaction(context: Context, block: suspend (SQLiteDatabase) -> Any?) = WriteTransaction(context, block)()
