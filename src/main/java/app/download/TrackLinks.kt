package app.download

import app.database.DatabaseHelper
import com.at.BaseApplication

/** The links the app's database keeps for tracks (the url of the track table's row). */
object TrackLinks {
    /** The link stored for the track [id], empty when none is. */
    fun getLink(id: String): String {
        val context = BaseApplication.appContext ?: return ""
        return DatabaseHelper.databaseFor(context).readableDatabase
            .rawQuery("select url from track where file_name = ?", arrayOf(id))
            .use { if (it.moveToFirst()) it.getString(0) ?: "" else "" }
    }
}
