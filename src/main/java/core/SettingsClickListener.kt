/*
 * Handles taps on the settings screen's rows by the fixed kind each listener was made with. Quick
 * rows flip an option, or ask the activity to, and redraw through updateSettingsUi, or they open a
 * link, a dialog or another screen. The backup export, history clearing and loved-tracks import
 * run as coroutines in the activity's lifecycle scope on the IO dispatcher and switch to the main
 * thread only to show their outcome; restoring a backup is left to the main screen, which is
 * handed the chosen file.
 */
package core

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import analytics.Analytics
import app.artist.Track
import app.database.DatabaseHelper
import app.download.ApiUrls
import app.download.DensityUtils
import app.download.FileUtils
import app.download.LocaleHelper
import app.download.MediaFetcher
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import app.playback.tasks.ErrorReporter
import app.repository.PlaylistRepository
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.SettingsActivity
import com.at.components.options.Options
import com.at.ui.themes.ThemesActivity
import download.SocialLinks
import events.ClearHistoryEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLEncoder

/** The rows and checkboxes of the settings screen; [kind] tells which one was tapped. */
class SettingsClickListener(private val activity: SettingsActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // There is no else branch, so a kind not listed does nothing; paired kinds such as 11 and
        // 20 run the same action.
        when (kind) {
            0 -> choosePopupSize()
            1 -> {
                // The option flips first so updateSettingsUi and the event read the new value:
                // turning it on logs settings_pocket_screen_true.
                Options.pocketScreen = !Options.pocketScreen
                activity.updateSettingsUi()
                Analytics.logEvent("settings_pocket_screen_" + Options.pocketScreen)
            }
            // The smart floating player and the advanced lock screen both show !Options.pip.
            2, 3, 4, 5 -> activity.enablePip()
            6 -> askLastFmUser()
            7 -> exportBackup()
            8 -> chooseLanguage()
            9 -> pickBackup()
            10 -> DensityUtils.clearSearchHistory(activity, true)
            11, 20 -> activity.toggleAddToTop()
            12 -> clearWatchHistory()
            13 -> ToastUtils.openUrl(activity, "https://www.instagram.com/exampleplayer", isWebUrl = true)
            14 -> ToastUtils.openUrl(activity, "https://t.me/exampleplayer", isWebUrl = true)
            15 -> SocialLinks.openFacebookPage(activity)
            16 -> ToastUtils.openUrl(activity, "$SITE/privacy.html", isWebUrl = true)
            17 -> ToastUtils.openUrl(activity, "$SITE/terms.html", isWebUrl = true)
            // Only a subscriber has a subscription to manage; anyone else is offered one.
            18 -> if (t7.PurchaseManager.isPremium()) ToastUtils.openUrl(activity, SUBSCRIPTIONS + activity.packageName)
                else billing.AppUtils.launchPurchase(activity, "settings", false, false)
            19 -> ToastUtils.showCopyrightInformation(activity)
            21, 22 -> activity.toggleShuffleWithFavorites()
            23, 24 -> activity.toggleScrobbling()
            25 -> activity.startActivity(Intent(activity, ThemesActivity::class.java))
            26, 27 -> activity.toggleWifiOnly()
        }
    }

    private fun choosePopupSize() {
        // The names come in the order of Options.size, so the tapped index is stored directly: the
        // second name stores 1. The current size is checked when the list opens.
        val sizes = (activity.popupSizes.value as ArrayList<*>).map { it as CharSequence }.toTypedArray()
        AlertDialog.Builder(activity, ToastUtils.dialogTheme).setSingleChoiceItems(sizes, Options.size) { dialog, which ->
            Options.size = which
            activity.updateSettingsUi()
            Analytics.logEvent("settings_popup_size_$which")
            dialog.dismiss()
        }.show()
    }

    /** The chosen language applies to the screens made from now on, so both open screens are made again. */
    private fun chooseLanguage() {
        // Names and codes share an index; a stored locale missing from LANGUAGES gives indexOf -1,
        // which opens the list with nothing checked.
        val names = LANGUAGES.map { LocaleHelper.getLanguageName(it) }.toTypedArray()
        AlertDialog.Builder(activity, ToastUtils.dialogTheme).setTitle(R.string.language)
            .setSingleChoiceItems(names, LANGUAGES.indexOf(Options.locale)) { dialog, which ->
                Options.locale = LANGUAGES[which]
                Analytics.logEvent("settings_language_" + Options.locale)
                dialog.dismiss()
                BaseApplication.mainActivity?.recreate()
                activity.recreate()
            }.show()
    }

    /** Copies the database into a backup file (.atp) and offers it to share. */
    private fun exportBackup() = activity.lifecycleScope.launch(Dispatchers.IO) {
        // The file sits under filesDir/share; mkdirs makes that folder on the first export.
        val file = File(activity.filesDir, "share/backup.atp")
        file.parentFile?.mkdirs()
        // Changes still in the write-ahead log go into the database file first.
        DatabaseHelper.databaseFor(activity).writableDatabase.rawQuery("pragma wal_checkpoint(full)", null).use { it.moveToFirst() }
        // The copy is made after the checkpoint so the backup holds every committed change, read
        // from the database file's own path.
        FileUtils.copy(FileInputStream(DatabaseHelper.databaseFor(activity).writableDatabase.path), FileOutputStream(file))
        withContext(Dispatchers.Main) {
            // The file is private to the app: the receiver reads it through the app's file provider.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
            // The read flag grants the receiving app access to this one uri only.
            val intent = Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)))
            Analytics.logEvent("settings_export")
        }
    }

    /** The main screen restores a backup file it is given to view (IntentRouter.handleIncomingFile). */
    private fun pickBackup() {
        // The launcher starts as null so the result callback can refer to it and unregister itself
        // after its one result; each tap then registers afresh under the same key.
        var launcher: ActivityResultLauncher<String>? = null
        launcher = activity.activityResultRegistry.register("restore_backup", ActivityResultContracts.GetContent()) { uri ->
            launcher?.unregister()
            // uri is null when the chooser is cancelled. CLEAR_TOP with SINGLE_TOP hands the uri
            // to a running main screen through onNewIntent rather than making another one, and
            // finishes the screens above it.
            if (uri != null) activity.startActivity(
                Intent(Intent.ACTION_VIEW, uri, activity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
        launcher.launch("*/*")
    }

    /** Empties the listening history, the stored list page "history", and lets the open lists reload. */
    private fun clearWatchHistory() = activity.lifecycleScope.launch(Dispatchers.IO) {
        // Only the links between tracks and the history playlist are deleted; the playlist row
        // itself stays. The name is bound as a parameter, not pasted into the SQL.
        DatabaseHelper.databaseFor(activity).writableDatabase.execSQL(
            "delete from playlist_track where playlist_id in (select id from playlist where name = ?)",
            arrayOf(PlaylistUtils.tabKeys[6])
        )
        // The event is sticky, so a list that subscribes after this post still gets it and
        // reloads.
        EventBus.getDefault().postSticky(ClearHistoryEvent())
        Analytics.logEvent("settings_clear_watch_history")
    }

    private fun askLastFmUser() {
        val (edit, layout) = ToastUtils.createInputLayout(activity)
        AlertDialog.Builder(activity, ToastUtils.dialogTheme).setTitle(R.string.lastfm_user_name).setView(layout)
            .setPositiveButton(R.string.ok) { _, _ -> importLastFm(edit.text.toString().trim()) }
            .setNegativeButton(R.string.cancel, null).show()
    }

    /**
     * Stores the tracks [user] loved on Last.fm (its user.getlovedtracks answer, asked at the
     * configured base address) as the playlist "Last.fm <user>", in place of an earlier import.
     */
    private fun importLastFm(user: String) = activity.lifecycleScope.launch(Dispatchers.IO) {
        if (user.isEmpty()) return@launch
        // The name is URL-encoded, so a space becomes + and symbols do not break the query;
        // limit=1000 asks for at most 1000 tracks.
        val url = ApiUrls.getBaseUrl() + "/2.0/?method=user.getlovedtracks&format=json&limit=1000&api_key=" +
            ApiUrls.setting("lastfm_api_key") + "&user=" + URLEncoder.encode(user, "UTF-8")
        val count = try {
            // An answer without lovedtracks.track, or a track lacking name or artist.name, throws
            // JSONException, which is caught below as count -1.
            val items = JSONObject(String(MediaFetcher.sharedClient.downloadBytes(url))).getJSONObject("lovedtracks").getJSONArray("track")
            val tracks = (0 until items.length()).map { items.getJSONObject(it) }.map {
                // Each track's id is the url field of its entry in the answer.
                Track(title = it.getString("name"), artist = it.getJSONObject("artist").getString("name")).apply { id = it.getString("url") }
            }
            val name = "Last.fm $user"
            val playlist = Playlist(tracks).apply { title = name; id = PlaylistRepository.loadPlaylist(activity, name).id }
            PlaylistRepository.writePlaylist(DatabaseHelper.databaseFor(activity).writableDatabase, playlist, true)
            // The count is the number of tracks stored; 0 means the user has no loved tracks, and
            // -1 below marks a failed parse.
            tracks.size
        } catch (e: JSONException) {
            ErrorReporter.reportError(e, false)
            -1
        }
        withContext(Dispatchers.Main) {
            // A negative count shows the error text; otherwise the count fills in the imported
            // message, e.g. 42 tracks.
            if (count < 0) ToastUtils.show(activity, R.string.error)
            else ToastUtils.show(activity, activity.getString(R.string.lastfm_imported, count))
            Analytics.logEvent("settings_lastfm_import")
        }
    }

    private companion object {
        const val SITE = "https://www.vendor.example"
        /**
         * The app's package name is appended to open its subscriptions page in the store.
         */
        const val SUBSCRIPTIONS = "https://play.google.com/store/account/subscriptions?package="
        /**
         * Codes of the offered languages, in the order the language list shows them; region forms
         * such as zh-rCN follow Android's resource qualifiers.
         */
        val LANGUAGES = arrayOf("en", "de", "es", "fr", "it", "pt", "ru", "tr", "ar", "hi", "id", "ja", "ko", "zh-rCN", "zh-rTW")
    }
}
