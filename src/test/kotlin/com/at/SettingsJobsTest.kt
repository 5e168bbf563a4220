/*
 * Runs the settings screen, the boot broadcast and the push message service under Robolectric
 * against a local mock server, then checks saved options, started intents, dialogs, toasts and
 * posted notifications. Each test gets its own server from ScreenViews.serve, which records every
 * request path in paths and answers only the loved-tracks query with LOVED. The settings tests
 * reach the screen through openSettings, the way a user would from the main menu. Work that may
 * finish after a click is awaited with waitUntil, which idles the main looper up to 20 s, instead
 * of being read at once.
 */
package com.at

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.artist.Track
import app.database.DatabaseHelper
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import app.repository.PlaylistRepository
import atradio.app.R
import com.at.components.options.Options
import com.google.firebase.messaging.RemoteMessage
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import com.at.ScreenViews.waitUntil

/** Jobs J21-J27 (settings screen), J76 (boot reminder) and J77 (push message notification). */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A thread-safe list, since the server's dispatcher adds paths on its own thread while the
     * test reads them on the test thread.
     */
    private val paths = java.util.concurrent.CopyOnWriteArrayList<String>()
    /**
     * For a list, add always returns true, so every path is recorded before the prefix check. For
     * example, "/ok.png" is stored and answered with 404.
     */
    private val server = ScreenViews.serve { request ->
        if (paths.add(request.path!!) && request.path!!.startsWith("/2.0/?method=user.getlovedtracks")) MockResponse().setBody(LOVED)
        else MockResponse().setResponseCode(404)
    }

    /**
     * The launcher is closed and the server stopped, and then the base address property is cleared
     * so this server's address does not outlive it.
     */
    @After
    fun tearDown() {
        AppLauncher.close()
        server.shutdown()
        System.clearProperty("atradio.base_url")
    }

    /** The user opens the settings from the main screen's options menu. */
    private fun openSettings(): SettingsActivity {
        val main = AppLauncher.launch()
        // Drains every intent the launch itself started, so the next read returns the one the menu
        // click starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        shadowOf(main).clickMenuItem(R.id.mm_settings)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component?.className)
        // Robolectric only records a started activity, so the settings screen is built from the
        // recorded intent.
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    /**
     * Idling after the click runs any work the click posted before the caller asserts on it.
     */
    private fun SettingsActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun togglesAreSaved() {
        val settings = openSettings()
        // Each toggle is compared with its value before the click, so the test holds whatever
        // state the options start in.
        val before = Options.addToTop
        settings.click(R.id.checkboxAddToTop)
        assertEquals(!before, Options.addToTop)
        assertEquals(!before, settings.addToTopCheckBox!!.isChecked)
        val scrobbling = Options.scrobbling
        settings.click(R.id.settingScrobble)
        assertEquals(!scrobbling, Options.scrobbling)
        assertEquals(!scrobbling, settings.scrobbleCheckBox!!.isChecked)
    }

    @Test
    fun smartFloatingWithoutOverlayPermissionOpensPermissionScreen() {
        Options.pip = true
        val settings = openSettings()
        // Without overlay permission, the click marks the permission as pending and shows a
        // dialog, and its positive button opens the system overlay permission screen.
        settings.click(R.id.sp_smart_floating_player)
        assertTrue(settings.overlayPermissionPending)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun languageIsChosen() {
        val settings = openSettings()
        settings.click(R.id.settingLanguage)
        // The test expects list item 1 of the language dialog to store the locale "de".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("de", Options.locale)
    }

    @Test
    fun backupIsExportedAndRestoreHandsFileToMainScreen() {
        val settings = openSettings()
        assertTrue(settings.findViewById<View>(R.id.settingExport).isShown)
        settings.click(R.id.settingExport)
        // The chooser is polled for because it can be started after the click's idle has returned.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val file = File(settings.filesDir, "share/backup.atp")
        assertTrue(file.length() > 0)
        // The app it is shared to reads the backup through the app's file provider, with the read grant
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared address is the file provider's form of filesDir/share/backup.atp, the file
        // checked above.
        assertEquals("content://atradio.app.files/share/backup.atp", stream.toString())
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content resolver must give the same bytes as the file on disk.
        assertTrue(file.readBytes().contentEquals(app.contentResolver.openInputStream(stream)!!.readBytes()))

        settings.click(R.id.settingRestore)
        val pick = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Feeds the exported file back as the picked result. The app must then hand it to
        // MainActivity as an ACTION_VIEW with that data.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
        val restore = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, restore.action)
        assertEquals(MainActivity::class.java.name, restore.component?.className)
        assertEquals(Uri.fromFile(file), restore.data)
    }

    @Test
    fun searchAndWatchHistoriesAreCleared() {
        // commit writes synchronously, so the entry is stored before the screen opens.
        BaseApplication.settings.edit().putString("search_history", "old words").commit()
        val settings = openSettings()
        settings.click(R.id.settingClearSearchHistory)
        assertNull(BaseApplication.settings.getString("search_history", null))
        val history = PlaylistUtils.tabKeys[6]
        // Reuses the id that loadPlaylist gives for the history key, and the check below expects
        // one stored track afterwards.
        val watched = Playlist(listOf(Track(title = "Seen"))).apply { title = history; id = PlaylistRepository.loadPlaylist(app, history).id }
        PlaylistRepository.writePlaylist(DatabaseHelper.databaseFor(app).writableDatabase, watched)
        assertEquals(1, PlaylistRepository.loadPlaylist(app, history).tracks.size)
        settings.click(R.id.settingClearWatchHistory)
        // Clearing is awaited because the playlist may be emptied after the click's idle.
        waitUntil { PlaylistRepository.loadPlaylist(app, history).tracks.isEmpty() }
    }

    @Test
    fun lastFmLovedTracksAreImported() {
        val settings = openSettings()
        settings.click(R.id.settingDownloadLastFm)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Depth-first search of the dialog's view tree for its first EditText.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        // The name is padded with spaces, and the expected request path carries "user=rocker", so
        // the app must trim it.
        edit(dialog.window!!.decorView)!!.setText(" rocker ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The count 2 in the toast matches the two tracks in LOVED.
        waitUntil { ShadowToast.showedToast(app.getString(R.string.lastfm_imported, 2)) }
        assertTrue(paths.contains("/2.0/?method=user.getlovedtracks&format=json&limit=1000&api_key=&user=rocker"))
        // Imported tracks are stored under "Last.fm " plus the trimmed name, in LOVED's order,
        // with the artist taken from the nested artist name.
        val stored = PlaylistRepository.loadPlaylist(app, "Last.fm rocker").tracks
        assertEquals(listOf("Lumen - Night Drive", "Aria - Blue"), stored.map { it.artist + " - " + it.title })
    }

    @Test
    fun manageSubscriptionsOffersPurchaseToUnpaidUser() {
        val settings = openSettings()
        // A user who has not paid is sent to the paywall instead of a subscription page.
        settings.click(R.id.settingManageSubscriptions)
        assertEquals(PaywallActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun bootAfterAWeekUnusedPostsReminder() {
        // Unlike the next test, lastUsing is not set here, so the reminder is expected from the
        // value it holds at start.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // The reminder is posted with notification id 0.
        val posted = shadowOf(notifications).getNotification(0)
        assertEquals("playback_notification", posted.channelId)
        assertTrue(notifications.getNotificationChannel("playback_notification") != null)
        // "android.title" is the key under which Notification stores its title.
        assertEquals(app.getString(R.string.so_many_days_without_music), posted.extras.getCharSequence("android.title").toString())
        // The notification's tap intent is recorded, and it must open MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun bootAfterRecentUseStaysQuiet() {
        // Marks the app as used just now, so booting must post nothing.
        Options.lastUsing = System.currentTimeMillis()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, shadowOf(notifications).size())
    }

    private companion object {
        /**
         * Two loved tracks. Each has a name and URL, and its artist's name is nested one level
         * deeper.
         */
        const val LOVED = """{"lovedtracks":{"track":[{"name":"Night Drive","url":"https://last.example/1","artist":{"name":"Lumen"}},""" +
            """{"name":"Blue","url":"https://last.example/2","artist":{"name":"Aria"}}]}}"""
    }

    private fun push(data: Map<String, String>) {
        // A new service is created for each message, and onMessageReceived is called on it
        // directly.
        val service = Robolectric.buildService(PushOsnFcmService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build())
    }

    @Test
    fun pushMessageShowsPlaylistNotification() {
        // The thumbnail address points at the mock server, which answers 404, yet the notification
        // must still be posted with id 10.
        push(mapOf("message" to "New hits", "title" to "Playlist", "playlist_id" to "42", "thumbnail_url" to server.url("/thumb.png").toString()))
        waitUntil { shadowOf(notifications).size() == 1 }
        val posted = shadowOf(notifications).getNotification(10)
        assertEquals("fcm_new_playlists", posted.channelId)
        assertEquals("Playlist", posted.extras.getCharSequence("android.title").toString())
        assertEquals("42", shadowOf(posted.contentIntent).savedIntent.getStringExtra("playlist_id"))
        // A tap starts the app on the playlist the message names (J05)
        val tapped = Robolectric.buildActivity(MainActivity::class.java, shadowOf(posted.contentIntent).savedIntent).setup()
        // Waits until the tapped app's list fragment is added and searching playlist "42". The
        // activity is closed afterwards.
        waitUntil { tapped.get().fragmentRef?.get()?.let { it.isAdded && it.adapter.searchState.url == "42" } == true }
        tapped.close()
    }

    /** Issue 53 find 10: a second message to the same service shows its own title, not the first one's. */
    @Test
    fun secondPushMessageShowsItsOwnTitle() {
        val service = Robolectric.buildService(PushOsnFcmService::class.java).create().get()
        fun title() = shadowOf(notifications).getNotification(10)?.extras?.getCharSequence("android.title")?.toString()
        for (title in listOf("First", "Second")) {
            service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setData(mapOf("message" to "m", "title" to title, "thumbnail_url" to server.url("/$title.png").toString())).build())
            // Each round waits for its own title, so the second round times out if the first title
            // stays.
            waitUntil { title() == title }
        }
    }

    @Test
    fun pushMessageOfOldOrBadVersionIsDropped() {
        // The first three messages are expected to be dropped: two carry the versions given here,
        // and the third has no message field.
        push(mapOf("message" to "m", "version" to "299", "thumbnail_url" to server.url("/old.png").toString()))
        push(mapOf("message" to "m", "version" to "3.0", "thumbnail_url" to server.url("/bad.png").toString()))
        push(mapOf("title" to "no message", "thumbnail_url" to server.url("/none.png").toString()))
        // A message that passes, sent last, is shown after any of those before it would have been
        push(mapOf("message" to "m", "title" to "Passed", "thumbnail_url" to server.url("/ok.png").toString()))
        // Waiting for exactly one notification also lets any wrongly shown earlier message appear
        // first.
        waitUntil { shadowOf(notifications).size() == 1 }
        assertEquals("Passed", shadowOf(notifications).getNotification(10).extras.getCharSequence("android.title").toString())
        // Only the passing message fetched its thumbnail, so the dropped ones never made a
        // request.
        assertEquals(listOf("/ok.png"), paths.filter { it.endsWith(".png") })
    }
}
