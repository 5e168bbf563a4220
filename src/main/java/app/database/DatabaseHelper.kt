package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's own database, the file DatabaseFiles.getDatabasePath names. One helper serves the
 * whole process.
 *
 * track: one row per file or provider item; file_name is the file's path, or the item's id when
 * it has no file ("JAT_..." for Jamendo).
 * playlist: the user's playlists (by_user 1: made, imported or saved by the user) and the lists the
 * app keeps itself (by_user 0: fetched lists, search results, bookmarks); AUTOINCREMENT keeps the
 * last id in sqlite_sequence; position is the place the user dragged a playlist to (none: after those, by id).
 * playlist_track: the tracks of each playlist in order of position.
 * queue: the play queue saved by saveQueueToDatabase, in order of position.
 * bookmark: a track of a playlist with the playback position in milliseconds.
 */
class DatabaseHelper private constructor(context: Context) : SQLiteOpenHelper(context, "atplayer.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        schema.forEach { db.execSQL(it) }
    }

    // Every table is created only when missing, so an older file gains the tables it lacks.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)

    companion object {
        private val schema = arrayOf(
            """create table if not exists track (id integer primary key autoincrement, file_name text unique,
                name text, title text, artist text, album text, url text, sort_path text, date_added integer,
                size integer, modified integer, download_status integer not null default 0, artist_art text,
                album_art text, artist_art_web text, album_art_web text, lyrics text)""",
            "create table if not exists playlist (id integer primary key autoincrement, name text not null default '', refresh_interval integer not null default 0, by_user integer not null default 0, position integer)",
            """create table if not exists playlist_track (playlist_id integer not null, track_id integer not null,
                position integer not null default 0)""",
            "create table if not exists queue (position integer primary key, track_id integer not null)",
            """create table if not exists bookmark (id integer primary key autoincrement, track_id text not null,
                playlist_id integer not null, position_ms integer not null, created integer not null)""",
        )
        private var helper: DatabaseHelper? = null

        @Synchronized
        fun databaseFor(context: Context) = helper ?: DatabaseHelper(context.applicationContext).also { helper = it }
    }
}
