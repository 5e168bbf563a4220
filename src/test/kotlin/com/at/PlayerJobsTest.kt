/*
 * Drives MainActivity under Robolectric through the player sheet and the playback jobs around it,
 * then checks what a user would see and what PlayerService ends up doing. Each test starts from
 * setUp, which installs two small cache files as device media, gives each a three-minute length in
 * the shadow MediaPlayer and launches the activity. Helpers then open lists, tap rows or views,
 * and run the main looper. The app only asks for PlayerService, so after play or a row tap a test
 * must build and start that service from the recorded intent before it checks playback. Static
 * state in PlayerService, PlaybackController, Options and the speed picker is reset in tearDown so
 * that tests do not leak into one another.
 */
package com.at

import android.app.NotificationManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.media.RingtoneManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.provider.MediaStore
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.artist.Track
import app.database.DatabaseHelper
import app.download.MediaFileDeleter
import app.fetch.Playlist
import app.playback.tasks.PlaybackController
import app.repository.PlaylistRepository
import atradio.app.R
import com.at.components.cutter.MediaEditActivity
import com.at.ScreenViews.waitFor
import com.at.ScreenViews.waitUntil
import com.at.components.options.Options
import com.at.lyrics.LyricsActivity
import com.at.tags.TagEditorActivity
import com.at.ui.chat.ChatActivity
import com.at.ui.dialogs.PlaybackSpeedPicker
import com.at.player.PlayerService
import okhttp3.mockwebserver.MockResponse
import com.google.android.material.tabs.TabLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import velnevia.TracksPageFragment
import app.feed.PlayerFragment
import org.robolectric.shadows.ShadowToast
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** J41-J62: the player sheet and the jobs MainActivity runs around playback. */
@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    // The backend's search (ApiUrls.searchUrl) answers one track named after the words; the rest, nothing.
    private val server = ScreenViews.serve { request ->
        if (request.path!!.startsWith("/search?")) MockResponse().setBody(ScreenViews.tracksJson("found " + request.requestUrl!!.queryParameter("q")))
        else MockResponse().setBody("[]")
    }
    /**
     * Drives the activity lifecycle (pause, stop, resume, destroy) in the tests. launch assigns it
     * again, so it always refers to the latest launch.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Assigned again by launch. After restart it is a new instance, so views found before a
     * restart belong to the old screen.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Two 10-byte files named local1.mp3 and local2.mp3. Their content does not matter,
        // because the shadow player takes lengths from the media info registered below.
        DeviceMedia.install((1..2).map { File(app.cacheDir, "local$it.mp3").apply { writeBytes(ByteArray(10)) } })
        // 180_000 ms with no preparation delay, so each file reports 3 minutes. This is why the
        // seek bar test expects a max of 180 and a duration label of "03:00".
        DeviceMedia.files.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(180_000, 0)) }
        launch()
    }

    private fun launch() {
        // A launcher intent, so the activity sees the same start as a tap on the home screen icon.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity::class.java.name)
        // setup() runs create, start, postCreate, resume and visible, so the views are attached
        // before the looper is idled.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
        idle()
    }

    /**
     * A new start of the app: the screen stops and saves the queue, then the process ends (the
     * service and what lived only in memory go); the launcher opens the app again, and the system
     * starts the service it asks for.
     */
    private fun restart() {
        // A snapshot of the queued paths in order, taken before the screen stops, to compare with
        // what the database holds.
        val queue = PlaybackController.currentPlaylist.tracks.map { it.path }
        // Stopping the screen is what makes the app write the queue.
        controller.pause().stop()
        val db = DatabaseHelper.databaseFor(app).readableDatabase
        // Waits until the queue table, read in position order and joined to each track's file
        // name, equals the snapshot. Destroying before the write lands would lose the queue that
        // the relaunch must read back.
        waitUntil { db.rawQuery("select t.file_name from queue q join track t on t.id = q.track_id order by q.position", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } } == queue }
        controller.destroy()
        // The service is not torn down together with the activity controller, so its onDestroy is
        // called by hand to end it like a killed process would.
        PlayerService.instance?.onDestroy()
        // Drops the in-memory queue, so anything the relaunched app shows must come from storage.
        PlaybackController.currentPlaylist = Playlist()
        // Forgets earlier start requests, so the start picked up after launch is the one the new
        // launch asked for.
        shadowOf(app).clearStartedServices()
        launch()
        startRequestedService()
    }

    /** The system starts the service the app asked for. */
    private fun startRequestedService() {
        // Takes one recorded start request. If the app asked for none, this is null and the next
        // line fails the test.
        val intent = shadowOf(app).nextStartedService
        assertEquals(PlayerService::class.java.name, intent.component?.className)
        // Builds the service with the app's own intent so it sees the same extras, then delivers
        // one start command with flags 0 and start id 1.
        Robolectric.buildService(PlayerService::class.java, intent).create().startCommand(0, 1)
        idle()
    }

    /**
     * Flattens the fragment tree depth first, each fragment before its children, so pages nested
     * in child managers can be found by type.
     */
    private fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Opens the offline tab; it shows the page of Options.localPageIndex. */
    private fun openOfflineTab() {
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tabs)
        // Looks the tab up by its title resource, not by a fixed position. If no tab has that
        // title, indexOfFirst gives -1, getTabAt returns null and !! fails.
        tabs.getTabAt(mainscreen.MainTabs.tabs.indexOfFirst { it.titleRes == R.string.offline_c_application })!!.select()
        idle()
    }

    /**
     * single() fails if there is no TracksPageFragment or more than one anywhere in the tree.
     */
    private fun tracksPage() = all(activity.supportFragmentManager).filterIsInstance<TracksPageFragment>().single()

    /** Taps the row of the offline tab's tracks showing [title]. */
    private fun tapOfflineRow(title: String) {
        openOfflineTab()
        val adapter = tracksPage().listFragment!!.resultsAdapter
        // Waits until every installed file has loaded, so the row lookup below does not run
        // against a partial list.
        waitUntil { adapter.searchState.tracks.size == DeviceMedia.files.size }
        // Picks the recycler that holds this very adapter instance, since the page may contain
        // other recyclers.
        val list = ScreenViews.recyclers(tracksPage().requireView()).first { it.adapter === adapter }
        // items mixes tracks with other entries, so the row is found by its position in items
        // rather than among the tracks alone.
        ScreenViews.holderAt(list, adapter.items.indexOfFirst { (it as? Track)?.title == title }).itemView.performClick()
        idle()
        // Starts the service only on the first tap. Later taps, and taps after restart (which
        // already started it), reuse the running one.
        if (PlayerService.instance == null) startRequestedService()
        assertEquals(title, PlayerService.currentTrack()?.title)
    }

    @After
    fun tearDown() {
        // close() takes the activity through to destroy whatever lifecycle state the test left it
        // in.
        controller.close()
        // The static instance would otherwise make the next test think a service is already
        // running.
        PlayerService.instance = null
        PlaybackController.currentPlaylist = Playlist()
        // Options and the picked speed are shared statics. Tests that change them rely on this
        // reset, so the next test starts at PiP off and 1x.
        Options.pip = false
        PlaybackSpeedPicker.setSpeed(1f)
        server.shutdown()
    }

    /**
     * Runs only the tasks that are already due, without moving the clock. Delayed work needs
     * passSeconds.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The default path is a fake path under /sdcard/Music that no test file backs. Registering its
     * url() with a 180 000 ms length lets the shadow player prepare it like a real file.
     */
    private fun track(n: Int, path: String = "/sdcard/Music/s$n.mp3") = Track(path = path, title = "Song $n", artist = "Artist $n").also {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.url()), ShadowMediaPlayer.MediaInfo(180_000, 0))
    }

    /** Opens a list in the player as the screens do; the system starts the service asked for. */
    private fun play(vararg tracks: Track) {
        // The same call the screens use, so the test covers the app's own route into playback.
        activity.openPlaylist(Playlist(tracks.toList()))
        startService()
    }

    private fun startService() {
        // Lets the app post its service request first, so that startRequestedService finds it.
        idle()
        startRequestedService()
    }

    private fun offlinePage(): TracksPageFragment {
        openOfflineTab()
        val page = tracksPage()
        // Two is the number of files setUp installs. Tests that change that count use other
        // helpers.
        waitUntil { page.listFragment?.resultsAdapter?.searchState?.tracks?.size == 2 }
        return page
    }

    /** Taps row [n] of the Offline tab's tracks, as a user starts playback; the track it plays. */
    private fun tapOfflineRow(n: Int): Track {
        val list = offlinePage().listFragment!!
        // n indexes the loaded tracks, not adapter rows. The row is then found with indexOf,
        // because items can hold entries other than tracks.
        val track = list.resultsAdapter.searchState.tracks[n]
        ScreenViews.holderAt(list.view as RecyclerView, list.adapter.items.indexOf(track)).itemView.performClick()
        startService()
        return track
    }

    /**
     * Takes milliseconds despite its name. For example, 5500 moves the clock 5.5 s and runs every
     * task that falls due on the way.
     */
    private fun passSeconds(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps view [id], which a user must see. */
    private fun click(id: Int) {
        val view = activity.findViewById<View>(id)
        // Fails the test if the view is hidden, so a test never taps something a user could not
        // reach.
        assertTrue(view.isShown)
        view.performClick()
        idle()
    }

    /** Taps the mini player, as a user opens the player sheet, until the sheet has settled open. */
    private fun openSheet() {
        click(R.id.slide_panel)
        // The sheet animates, so the test waits for the settled expanded state rather than only
        // the tap.
        waitUntil { activity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun positive() {
        val dialog = ShadowDialog.getLatestDialog()
        // Handles both AppCompat and framework AlertDialogs. Any other latest dialog fails the
        // cast below.
        val button = (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
            ?: (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        button.performClick()
        idle()
    }

    @Test
    fun openPlaylistPlaysAndShowsTrack() { // J55, J41
        play(track(1), track(2))
        assertTrue(PlayerService.isPlaying())
        assertEquals("Song 1", text(R.id.pv_title))
        assertEquals("Artist 1", text(R.id.pv_go_to_artist))
        assertEquals(2, PlaybackController.currentPlaylist.tracks.size)
    }

    @Test
    fun openedSheetShowsThePlayerAndCollapsedOneTheMiniBar() { // J41
        play(track(1), track(2))
        // Runs the same steps with PiP off and then on. The second round starts with the play
        // state the first round toggled, which is why the expected state is read fresh each time.
        for (pip in listOf(false, true)) {
            Options.pip = pip
            openSheet()
            for (id in listOf(R.id.pv_title_details, R.id.pv_swipe_coverart, R.id.pv_progress, R.id.pv_play_pause)) assertTrue(activity.findViewById<View>(id).isShown)
            assertEquals("Song 1 Artist 1", text(R.id.pv_title_details))
            val playing = PlayerService.isPlaying()
            click(R.id.pv_play_pause)
            assertEquals(!playing, PlayerService.isPlaying())
            // A tap on the toolbar is expected to collapse the sheet back to the mini bar.
            click(R.id.ma_toolbar)
            waitUntil { activity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED }
            assertTrue(activity.findViewById<View>(R.id.pv_player_bar).isShown)
            assertEquals("Song 1", text(R.id.pv_title))
        }
    }

    @Test
    fun transportControls() { // J42
        play(track(1), track(2))
        openSheet()
        // The first tap pauses the playback that play() started, and the second resumes it.
        click(R.id.pv_play_pause)
        assertFalse(PlayerService.isPlaying())
        click(R.id.pv_play_pause)
        assertTrue(PlayerService.isPlaying())
        click(R.id.pv_next)
        assertEquals("Song 2", PlayerService.currentTrack()?.title)
        click(R.id.pv_previous)
        assertEquals("Song 1", PlayerService.currentTrack()?.title)
        val shuffle = Options.shuffle
        click(R.id.pv_shuffle)
        assertEquals(!shuffle, Options.shuffle)
        val repeat = Options.repeat
        click(R.id.pv_repeat)
        // Repeat cycles through three values, for example 2 becomes (2 + 1) % 3 = 0.
        assertEquals((repeat + 1) % 3, Options.repeat)
        click(R.id.pv_exit_bar)
        assertFalse(PlayerService.isPlaying())
    }

    @Test
    fun pipControlBroadcasts() { // J51 (RemoteActions)
        play(track(1), track(2))
        // Package-restricted broadcasts with the action names the PiP remote actions use, so only
        // this app receives them.
        activity.sendBroadcast(Intent("next").setPackage(app.packageName))
        idle()
        assertEquals("Song 2", PlayerService.currentTrack()?.title)
        activity.sendBroadcast(Intent("play_pause").setPackage(app.packageName))
        idle()
        assertFalse(PlayerService.isPlaying())
    }

    @Test
    fun seekBarFollowsPlaybackAndDragSeeks() { // J42
        tapOfflineRow(1)
        // 5.5 s of playback shows as progress 5, so the bar counts whole seconds and drops the
        // fraction.
        passSeconds(5500)
        val bar = activity.findViewById<SeekBar>(R.id.pv_progress)
        assertEquals(180, bar.max)
        assertEquals(5, bar.progress)
        assertEquals("00:05", text(R.id.pv_position))
        assertEquals("03:00", text(R.id.pv_duration))
        // Replays a user drag through the bar's own listener: start tracking, move to 60 s, then
        // release, which is when the seek is made.
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        bar.progress = 60
        drag.onStopTrackingTouch(bar)
        // After a second of ticks the label shows the seek target, 60 s, as "01:00".
        passSeconds(1000)
        assertEquals("01:00", text(R.id.pv_position))
    }

    @Test
    fun queuePanelListsQueueAndPlaysTappedRow() { // J43
        tapOfflineRow(0)
        openSheet()
        click(R.id.pv_queue)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pv_queue_panel).visibility)
        val rows = activity.findViewById<ListView>(R.id.pv_queue_list)
        val queue = PlaybackController.currentPlaylist.tracks
        // Each row is expected to show buildDisplayName() of the track at the same queue position.
        assertEquals(queue.map { it.buildDisplayName() }, (0 until rows.count).map { rows.getItemAtPosition(it) })
        // Taps the second row. There is no view, and the id is set equal to the position.
        rows.performItemClick(null, 1, 1L)
        idle()
        // assertSame checks that the queued instance itself is playing, not merely an equal copy.
        assertSame(queue[1], PlayerService.currentTrack())
        assertTrue(PlayerService.isPlaying())
    }

    @Test
    fun coverPagerFollowsNextAndPrevious() { // J41
        tapOfflineRow(1)
        openSheet()
        val pager = activity.findViewById<ViewPager2>(R.id.pv_swipe_coverart)
        // The pager page follows the queue index of the tapped row, which is 1.
        assertEquals(1, pager.currentItem)
        click(R.id.pv_next)
        // In a two-track queue, next from the last track wraps to the first, so the page goes from
        // 1 to 0.
        assertEquals(0, pager.currentItem)
        click(R.id.pv_previous)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun videoIsDrawnOnPlayerBoxSurface() { // J41, J50, J51: the fullscreen, PiP and floating boxes show this view
        // mediaType "v" makes each track a video, so the player draws on a surface.
        play(track(1).apply { mediaType = "v" }, track(2).apply { mediaType = "v" })
        openSheet()
        val box = activity.findViewById<SurfaceView>(R.id.fpv_exo_player_view)
        // The box shows: the system creates its surface
        shadowOf(box).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(box.holder) }
        // MediaPlayer has no getter for the display it draws on, so its own field is read.
        assertSame(box.holder, ReflectionHelpers.getField(PlayerService.session, "mSurfaceHolder"))
        click(R.id.pv_next)
        // The same holder after a change of track, so the next video keeps drawing on the visible
        // box.
        assertSame(box.holder, ReflectionHelpers.getField(PlayerService.session, "mSurfaceHolder"))
    }

    @Test
    fun serviceStartedAgainWhileAwayResumesTheQueue() { // PlayerService.needsRestart
        val tapped = tapOfflineRow(1)
        // 5000 ms of playback before the screen goes away. The position checked at the end must
        // still be about 5 s.
        passSeconds(5000)
        controller.pause().stop()
        // The system ends the service, and starts it again while the screen is away
        PlayerService.instance!!.onDestroy()
        // Built without an intent and given start id 2, as when the system starts the service
        // again by itself.
        Robolectric.buildService(PlayerService::class.java).create().startCommand(0, 2)
        controller.start().resume()
        idle()
        assertTrue(PlayerService.isPlaying())
        assertSame(tapped, PlayerService.currentTrack())
        // Integer division of milliseconds, so any position from 5000 to 5999 ms passes.
        assertEquals(5L, PlayerService.instance!!.position / 1000)
    }

    /** The device turned to [orientation] ("land" or "port"); gives the video's box. */
    private fun turn(orientation: String): View {
        // "+" adds the orientation to the current qualifiers instead of replacing them. The
        // configuration change then delivers it to the activity.
        RuntimeEnvironment.setQualifiers("+$orientation")
        controller.configurationChange()
        idle()
        // The container that holds the video view, wherever the activity has moved it.
        return activity.findViewById(R.id.floating_player_view_container)
    }

    @Test
    fun fullscreenTurnsToLandscapeAndLeavingItKeepsPortraitUntilNextResume() { // J50, PlayerService.isOrientationLocked
        play(track(1).apply { mediaType = "v" })
        click(R.id.pv_expanded_fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.fullscreenRequested)
        // The video fills the window
        val video = turn("land")
        val holder = activity.findViewById<View>(R.id.ma_yt_player_holder_fullscreen)
        assertSame(holder, video.parent)
        assertTrue(video.isShown)
        val window = activity.window.decorView
        // At window position (0, 0) and exactly the decor view's size, so the video covers the
        // whole window.
        assertEquals(listOf(0, 0), IntArray(2).also { video.getLocationInWindow(it) }.toList())
        assertEquals(listOf(window.width, window.height), listOf(video.width, video.height))
        // Back leaves fullscreen, and the screen is expected to hold portrait until the next
        // resume.
        activity.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        turn("port")
        // Back in the sheet's cover box
        assertFalse(holder.isShown)
        assertSame(activity.findViewById<View>(R.id.pv_yt_player_player_view_coverart), video.parent)
        openSheet()
        assertTrue(video.isShown)
        // While portrait is held, the panel stays locked.
        assertTrue(PlaybackController.isPanelLocked)
        // A pause and resume releases the lock: orientation returns to SENSOR and the panel
        // unlocks.
        controller.pause().resume()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
        assertFalse(PlaybackController.isPanelLocked)
    }

    @Test
    fun fullscreenWithPipReturnsTheVideoToTheSheetAfterBack() { // J50 with Options.pip on
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        Options.pip = true
        play(track(1).apply { mediaType = "v" })
        openSheet()
        // Enters fullscreen through an intent extra rather than the button, while PiP is on.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("fullscreen", true))
        val video = turn("land")
        val holder = activity.findViewById<View>(R.id.ma_yt_player_holder_fullscreen)
        assertSame(holder, video.parent)
        assertTrue(video.isShown)
        activity.onBackPressed()
        turn("port")
        // After back, the fullscreen holder is GONE rather than only hidden behind another view.
        assertEquals(View.GONE, holder.visibility)
        assertSame(activity.findViewById<View>(R.id.pv_yt_player_player_view_coverart), video.parent)
        assertTrue(video.isShown)
    }

    @Test
    fun magicButtonAsksTheSongInAPickedStyleOrTurnsToTheTimeMachine() { // S4
        play(track(1))
        val list = activity.findViewById<RecyclerView>(R.id.sp_suggestions)
        // Opens the sheet and the magic list again on each call, so it also works after an earlier
        // style tap has changed the screen.
        fun tapStyle(style: String) {
            openSheet()
            click(R.id.pv_gpt_magic)
            // Waits for more than one suggestion, since the time machine entry alone would not let
            // the hip hop check pass.
            waitUntil { list.isShown && (list.adapter?.itemCount ?: 0) > 1 }
            val styles = (list.adapter as app.search.SuggestionAdapter).items.map { it.keyword }
            assertEquals(activity.getString(R.string.time_machine), styles.first())
            assertTrue(activity.getString(R.string.genre_hip_hop) in styles)
            // The row must be visible before the tap, as for click().
            ScreenViews.holderAt(list, styles.indexOf(style)).itemView.apply { assertTrue(isShown) }.performClick()
            idle()
        }
        val hipHop = activity.getString(R.string.genre_hip_hop)
        tapStyle(hipHop)
        assertEquals(ChatActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The query is the give-me-songs text, the quoted title with its artist, the in-style text
        // and then the style. trim() drops whitespace at either end.
        assertEquals(activity.getString(R.string.give_me_songs) + " \"Song 1\" - Artist 1 " + activity.getString(R.string.but_in_style_c_give_music_in_specified_style) + " " + hipHop,
            ChatActivity.pendingQuery.trim())
        assertEquals(activity.getString(R.string.intro_magic_search), ChatActivity.initialPrompt)
        tapStyle(activity.getString(R.string.time_machine))
        waitUntil(100) { pages.MainPages.viewPager?.currentItem == 1 }
    }

    @Test
    fun editTagsMenuItemSavesTheTypedTagsOfTheCurrentTrack() { // J75
        play(track(1), track(2))
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.mm_edit_tags))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(TagEditorActivity::class.java.name, started.component?.className)
        val editor = Robolectric.buildActivity(TagEditorActivity::class.java, started).setup().get()
        // The editor's content view holds a ComposeView, and its first child is the Compose root
        // that exposes the semantics tree used to type and tap.
        val root = (editor.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ComposeView).getChildAt(0) as ViewRootForTest
        // Reads the merged tree, where a button's label shows on the clickable node itself.
        fun nodes() = root.semanticsOwner.getAllSemanticsNodes(true)
        // Types into the first text field, with spaces around the tags. The logged event below
        // expects them trimmed to "rainy, calm".
        nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(" rainy, calm "))
        idle()
        // Finds the node whose text is the save label and runs its click action, as a tap on Save
        // would.
        nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == app.getString(R.string.save) } == true }
            .config[SemanticsActions.OnClick].action!!()
        idle()
        assertTrue(editor.isFinishing)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "save_tags {screen=TagEditorActivity, track=Artist 1 - Song 1, tags=rainy, calm}" })
    }

    @Test
    fun similarSongsOpensRecommendations() { // J46
        play(track(1).apply { type = "radio" })
        openSheet()
        click(R.id.pv_find_similar)
        waitUntil { (activity.currentFragment as? PlayerFragment)?.adapter?.pageType == 18 && ScreenViews.shownTitles(activity).isNotEmpty() }
        // The mock search answers "found " plus the query, so the query sent was "Artist 1 - Song
        // 1".
        assertEquals(listOf("found Artist 1 - Song 1"), ScreenViews.shownTitles(activity))
    }

    @Test
    fun playlistRadarShowsTheServersListForTheSong() { // J48
        play(track(1))
        openSheet()
        click(R.id.pv_playlist_radar)
        assertEquals(activity.getString(R.string.playlist_radar), text(R.id.pv_playlist_radar))
        // The radar is expected to collapse the sheet and show the server's list on the main
        // screen.
        waitUntil { activity.isBottomSheetCollapsed() && ScreenViews.shownTitles(activity).isNotEmpty() }
        assertEquals(listOf("found Artist 1 - Song 1"), ScreenViews.shownTitles(activity))
    }

    @Test
    @Config(shadows = [SpeedKeepingMediaPlayer::class])
    fun pickedSpeedHoldsForTheNextTrack() { // J35
        play(track(1), track(2))
        openSheet()
        click(R.id.pv_speed)
        // The speed button starts the picker activity. Building that activity from the recorded
        // intent is what shows its list dialog.
        Robolectric.buildActivity(PlaybackSpeedPicker::class.java, shadowOf(app).nextStartedActivity).setup()
        // 1.5x, while Song 1 plays
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 4, 4L)
        click(R.id.pv_next)
        assertEquals("Song 2", PlayerService.currentTrack()?.title)
        // Read back through the shadow: the next track still plays at 1.5x.
        assertEquals(1.5f, PlayerService.session!!.playbackParams.speed)
    }

    @Test
    fun lyricsButtonOpensTheLyricsOfASongWithThemAndSearchesThoseOfASongWithout() { // LY1, LY3
        play(track(1).apply { lyrics = "La la la" }, track(2))
        openSheet()
        // The lyrics icon shows the check drawable for a track that has lyrics.
        assertEquals(R.drawable.ic_check_14, shadowOf(activity.findViewById<ImageView>(R.id.pv_lyrics_icon).drawable).createdFromResId)
        click(R.id.pv_lyrics)
        assertTrue(activity.findViewById<View>(R.id.pv_lyrics_panel).isShown)
        assertTrue(activity.lyricsFragment!!.lyricsText.value.contains("La la la"))
        // Closed again; the next song has no lyrics
        click(R.id.pv_lyrics)
        click(R.id.pv_next)
        click(R.id.pv_lyrics)
        // waitFor keeps asking until an activity start is recorded, since the search may start
        // after a delay.
        val search = ScreenViews.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(LyricsActivity::class.java.name, search.component?.className)
        // The query is the artist and title with spaces form-encoded as "+", and a trailing "+",
        // appended to the mock server's search URL.
        assertEquals(server.url("/lyrics/search?q=").toString() + "Artist+2+-+Song+2+", search.getStringExtra("googleLyricsQuery"))
    }

    @Test
    fun watchOnYoutubeOpensVideo() { // J49: the mini bar shows the button while a video plays
        play(track(1).apply { mediaType = "v" })
        click(R.id.pv_youtube_branding)
        // A confirm dialog stands between the tap and the outside app.
        positive()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertTrue(started.dataString!!.contains("youtube"))
    }

    @Test
    fun pocketScreenShowsOverlayUntilBack() { // J52
        play(track(1))
        openSheet()
        click(R.id.pv_pocket_screen)
        // The overlay is VISIBLE while the pocket screen is on, and back hides it again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pp_power_saver_pip_base).visibility)
        activity.onBackPressed()
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pp_power_saver_pip_base).visibility)
    }

    @Test
    fun screenOffDuringPlaybackPostsExplainer() { // J52, onStop/onStart
        play(track(1))
        // The screen counts as off when the activity stops.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        controller.pause().stop()
        idle()
        // On stop, the activity is expected to leave the EventBus, and to join it again on start.
        assertFalse(EventBus.getDefault().isRegistered(activity))
        val nm = app.getSystemService(NotificationManager::class.java)
        // The explainer is expected as a notification posted with id 2.
        assertNotNull(shadowOf(nm).getNotification(2))
        controller.start()
        assertTrue(EventBus.getDefault().isRegistered(activity))
    }

    @Test
    fun splitScreenOpensSecondWindow() { // J53
        play(track(1))
        openSheet()
        click(R.id.pv_split_screen)
        val started = shadowOf(app).nextStartedActivity
        // FLAG_ACTIVITY_LAUNCH_ADJACENT asks for the second window beside the current one.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT != 0)
        // The second window gets the playing track's path as its data.
        assertEquals(Uri.parse("/sdcard/Music/s1.mp3"), started.data)
    }

    @Test
    fun cutOpensMediaEditorAfterWritePermission() { // J57
        val appOps = shadowOf(app.getSystemService(android.app.AppOpsManager::class.java))
        // Write-settings denied first, so cutting must first ask the user for it.
        appOps.setMode("android:write_settings", android.os.Process.myUid(), app.packageName, android.app.AppOpsManager.MODE_ERRORED)
        val list = offlinePage().listFragment!!
        val track = list.resultsAdapter.searchState.tracks[0]
        val menu = ScreenViews.holderAt(list.view as RecyclerView, list.adapter.items.indexOf(track)).itemView.findViewById<View>(R.id.play_menu)
        assertTrue(menu.isShown)
        menu.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Runs the popup's listener with the cut item directly, as a tap on that menu entry would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.tm_cut_ringtone))
        idle()
        positive()
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // Back from the settings screen with the permission granted
        appOps.setMode("android:write_settings", android.os.Process.myUid(), app.packageName, android.app.AppOpsManager.MODE_ALLOWED)
        // Coming back to the screen makes the app check the permission again and go on with the
        // cut.
        controller.pause().resume()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaEditActivity::class.java.name, started.intent.component?.className)
        assertEquals(222, started.requestCode)
        // The editor gets a cutter.MediaInfo for the tapped file, read with the typed
        // getSerializableExtra.
        assertEquals(track.path, (started.intent.getSerializableExtra("MediaClassObject", cutter.MediaInfo::class.java))!!.path)
    }

    /** J58, L1: a file deleted from its row's menu leaves the Offline list after the rescan that follows, and a new file joins it. */
    @Test
    fun offlineListFollowsTheRescans() {
        val list = offlinePage().listFragment!!
        fun shown() = list.adapter.items.filterIsInstance<Track>().map { it.path }
        // The two files from setUp, in install order: the first is deleted and the second kept.
        val (deleted, kept) = DeviceMedia.files.toList()
        // shown() counts only tracks, so the row position is one more than the track's index. For
        // example, index 0 is row 1, because one entry comes before the tracks.
        val menu = ScreenViews.holderAt(list.view as RecyclerView, shown().indexOf(deleted.path) + 1).itemView.findViewById<View>(R.id.play_menu)
        assertTrue(menu.isShown)
        menu.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.tm_delete))
        // The file is expected to be gone at once. The list changes only after the rescan.
        assertFalse(deleted.exists())
        waitUntil(100) { shown() == listOf(kept.path) }
        val added = File(app.cacheDir, "local3.mp3").apply { writeBytes(ByteArray(10)) }
        // The new file joins the device media before the change notice, so the rescan the notice
        // starts finds it.
        DeviceMedia.files += added
        app.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        // The new file is expected after the kept one.
        waitUntil(100) { shown() == listOf(kept.path, added.path) }
    }

    /** B1, B2, J60: the menu's Offline pages turn the tab to its folders, artists and albums pages, and back to the tracks. */
    @Test
    fun offlineMenuSwitchesThePages() {
        openOfflineTab()
        // Holds the page last shown, so each switch can wait for a different, resumed fragment.
        var shown: androidx.fragment.app.Fragment = tracksPage()
        fun page(item: Int): androidx.fragment.app.Fragment {
            assertTrue(activity.optionsMenu!!.findItem(item).isVisible)
            shadowOf(activity).clickMenuItem(item)
            // The switch is done only when the hosted container holds a new fragment that has
            // reached resumed.
            shown = waitFor { pages.MainPages.offlinePage()!!.childFragmentManager.findFragmentById(R.id.hosted_fragment_container)?.takeIf { it !== shown && it.isResumed } }
            return shown
        }
        // Waits until the list has an adapter, then reads every group it shows.
        fun groups(item: Int) = (page(item).view as ListView).let { list -> waitFor { list.adapter?.let { (0 until it.count).map(it::getItem) } } }
        assertTrue(page(R.id.mm_offline_folders) is folders.FoldersPageFragment)
        assertEquals(listOf("Band"), groups(R.id.mm_offline_artists))
        assertEquals(listOf("Tape"), groups(R.id.mm_offline_albums))
        val tracks = page(R.id.mm_offline_tracks) as TracksPageFragment
        // Back on tracks, the list must again hold every device file in install order.
        waitUntil { tracks.listFragment?.resultsAdapter?.searchState?.tracks?.map { it.path } == DeviceMedia.files.map { it.path } }
    }

    @Test
    fun deleteConsentDeletesFromMediaStore() { // J58
        val uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "5")
        // A pending URI with id 5, as set before the system asks the user to consent to a delete.
        MediaFileDeleter.pendingUri = uri
        // Request code 25003 with RESULT_OK stands for the user's consent.
        shadowOf(activity).callOnActivityResult(25003, android.app.Activity.RESULT_OK, null)
        assertEquals(listOf(uri), shadowOf(app.contentResolver).deletedUris)
        // The pending URI is cleared, so a later result does not delete it a second time.
        assertEquals(null, MediaFileDeleter.pendingUri)
    }

    @Test
    fun pausedQueueAsksForNotifications() { // J62
        play(track(1))
        openSheet()
        click(R.id.pv_play_pause)
        // Five earlier launches, which with a paused queue is expected to bring up the
        // notification explainer on resume.
        Options.executionCount = 5
        controller.pause().resume()
        idle()
        // Accepting the explainer is what requests POST_NOTIFICATIONS.
        positive()
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.POST_NOTIFICATIONS))
    }

    @Test
    fun destroyUnregistersReceivers() { // onDestroy
        controller.pause().stop().destroy()
        // Destroying the screen clears the application's reference to it, and the media button
        // receiver leaves the registered receivers.
        assertEquals(null, BaseApplication.mainActivity)
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === receivers.Receivers.mediaButtonReceiver })
    }

    @Test
    fun likeIsShownAgainForTheTrackAfterARestart() { // J44
        tapOfflineRow("local2")
        openSheet()
        click(R.id.pv_like)
        // Selected shows the like for the current track.
        assertTrue(activity.findViewById<View>(R.id.pv_like).isSelected)
        // The like must come back from storage, since restart drops the service and the in-memory
        // queue.
        restart()
        tapOfflineRow("local1")
        // Another track in between shows it unselected, so selection follows the track and is not
        // left over from the last tap.
        assertFalse(activity.findViewById<View>(R.id.pv_like).isSelected)
        tapOfflineRow("local2")
        assertTrue(activity.findViewById<View>(R.id.pv_like).isSelected)
    }

    @Test
    fun playAfterARestartPlaysTheSavedQueue() { // T3
        tapOfflineRow("local2")
        restart()
        // The saved two-track queue is loaded back after the relaunch.
        waitUntil { PlaybackController.currentPlaylist.tracks.size == 2 }
        // Opening the sheet plays the queue
        openSheet()
        assertTrue(PlayerService.isPlaying())
        assertEquals(DeviceMedia.files.map { it.path }, PlayerService.instance!!.playlist.tracks.map { it.path })
        // The current track is the second file, the one tapped before the restart.
        assertEquals(DeviceMedia.files[1].path, PlayerService.currentTrack()?.path)
    }

    /** Settings' "Clear watch history", waited for until the history list is empty. */
    private fun clearWatchHistory() {
        // A fresh settings screen, since clearing is reached through its button.
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().findViewById<View>(R.id.settingClearWatchHistory).performClick()
        // "history" is the stored list the history page reads.
        waitUntil { PlaylistRepository.loadPlaylist(app, "history").tracks.isEmpty() }
    }

    @Test
    fun historyListsThePlayedTracksUntilCleared() { // J18
        // Cleared first, so plays from earlier tests do not count.
        clearWatchHistory()
        tapOfflineRow("local1")
        tapOfflineRow("local2")
        waitUntil { PlaylistRepository.loadPlaylist(app, "history").tracks.size == 2 }
        activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.ma_navigation).menu.performIdentifierAction(R.id.md_history, 0)
        // The page must show the played titles in play order, be of page type 6 and have finished
        // loading.
        waitUntil { ScreenViews.shownTitles(activity) == listOf("local1", "local2") && activity.fragmentRef!!.get()!!.adapter.let { it.pageType == 6 && !it.isLoading } }
        // The History shown empties too.
        clearWatchHistory()
        // After clearing, the open page shows no titles and shows the not-found text instead.
        waitUntil { ScreenViews.shownTitles(activity).isEmpty() && activity.getString(R.string.not_found) in AppLauncher.texts(activity.fragmentRef!!.get()!!.requireView()) }
    }

    @Test
    fun homeButtonMovesVideoToPipAndLeavingItShowsTheMainScreen() { // J51
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        Options.pip = true
        play(track(1).apply { mediaType = "v" })
        // userLeaving is what the home button sends. With the PiP feature and option on, the app
        // is expected to enter PiP.
        controller.userLeaving()
        idle()
        assertTrue(activity.isInPictureInPictureMode)
        assertTrue(activity.playerInPip)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.floating_player_view_container).visibility)
        controller.pause()
        // The user opens the app from the PiP window: the system leaves PiP and resumes it
        ReflectionHelpers.setField(shadowOf(activity), "isInPictureInPictureMode", false)
        activity.onPictureInPictureModeChanged(false, activity.resources.configuration)
        controller.resume()
        idle()
        // The main screen with its tabs, and the video back in the sheet's cover box
        assertFalse(activity.playerInPip)
        assertFalse(activity.findViewById<View>(R.id.ma_yt_player_holder_fullscreen).isShown)
        assertTrue(activity.findViewById<View>(R.id.ma_tabs).isShown)
        assertTrue(activity.findViewById<View>(R.id.ma_view_pager).isShown)
        openSheet()
        assertTrue(activity.findViewById<View>(R.id.floating_player_view_container).isShown)
    }

    @Test
    fun ringtoneSetAfterWritePermission() { // J56
        val appOps = shadowOf(app.getSystemService(android.app.AppOpsManager::class.java))
        appOps.setMode("android:write_settings", android.os.Process.myUid(), app.packageName, android.app.AppOpsManager.MODE_ERRORED)
        // A track whose path is the first installed file, so a real file backs the ringtone.
        activity.setTrackAsSystemSound(track(1, DeviceMedia.files[0].path))
        idle()
        positive()
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        appOps.setMode("android:write_settings", android.os.Process.myUid(), app.packageName, android.app.AppOpsManager.MODE_ALLOWED)
        // Back from settings with write access granted, the app sets the ringtone and toasts.
        controller.pause().resume()
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.ringtone_set) }
        // The default ringtone now points at a media URI that ends in "/1".
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString().endsWith("/1"))
    }

    @Test
    fun playerPeekLeavesRoomForBanner() { // J03
        play(track(1))
        // 104 dp in pixels, rounded half up. At density 1 this is 104.5 truncated to 104, and at
        // 1.5 it is 156.5 truncated to 156.
        assertEquals((104 * activity.resources.displayMetrics.density + 0.5f).toInt(), activity.bottomSheetBehavior!!.peekHeight)
    }

    @Test
    fun offlineTabAsksForTheMediaPermissionAndReadsTheLibraryOnceAllowed() { // J59, J60
        // Without the permission the media store shows the app none of the user's files.
        val files = DeviceMedia.files + File(app.cacheDir, "local3.mp3").apply { writeBytes(ByteArray(10)) }
        DeviceMedia.files.clear()
        openOfflineTab()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(android.Manifest.permission.READ_MEDIA_AUDIO))
        val adapter = tracksPage().listFragment!!.resultsAdapter
        // The page must finish its first, empty load before the permission arrives, so the later
        // rescan is what finds the files.
        waitUntil { adapter.isLoaded }
        DeviceMedia.files += files
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // IntArray filled with zeros, which is PERMISSION_GRANTED for each requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        waitUntil { adapter.searchState.tracks.size == 3 }
        val db = DatabaseHelper.databaseFor(app).readableDatabase
        // The third file must also be stored as a track row, not only shown.
        waitUntil { db.rawQuery("select file_name from track where file_name = ?", arrayOf(files[2].path)).use { it.count } == 1 }
    }

    @Test
    fun groupTapPlaysTheGroup() { // J60
        // Page index 3 makes the offline tab open on the groups page.
        Options.localPageIndex = 3
        openOfflineTab()
        val list = all(activity.supportFragmentManager).filterIsInstance<groups.GroupsPageFragment>().single().view as android.widget.ListView
        // Both device files fall into a single group, so its tap should queue both.
        waitUntil { list.adapter?.count == 1 }
        list.performItemClick(null, 0, 0)
        idle()
        startRequestedService()
        assertTrue(PlayerService.isPlaying())
        assertEquals(DeviceMedia.files.map { it.path }, PlayerService.instance!!.playlist.tracks.map { it.path })
    }

    @Test
    fun offlineTabListsAndShufflesLocalTracks() { // J60
        val page = offlinePage()
        page.requireView().findViewById<View>(R.id.lcs_shuffle_all_icon).performClick()
        idle()
        assertTrue(Options.shuffle)
        // Both local tracks are queued, shuffled, and the service has been asked to start.
        assertEquals(2, PlaybackController.currentPlaylist.tracks.size)
        assertEquals(PlayerService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}

/** MediaPlayer that keeps the playback speed set on it, which the host's player drops. */
@Implements(MediaPlayer::class)
class SpeedKeepingMediaPlayer : ShadowMediaPlayer() {
    /**
     * Starts at 1x, like a fresh player.
     */
    private var params = PlaybackParams().setSpeed(1f)

    @Implementation
    protected fun setPlaybackParams(value: PlaybackParams) {
        // Keeps the speed, so getPlaybackParams returns it even after the player moves to another
        // track.
        params = value
    }

    @Implementation
    protected fun getPlaybackParams() = params
}
