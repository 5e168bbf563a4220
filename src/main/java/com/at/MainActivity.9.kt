package com.at

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import analytics.Analytics
import app.artist.ClickActionListener
import app.artist.Track
import app.download.MediaFileDeleter
import app.download.MediaUtils
import app.download.SetSoundBlock
import app.download.TrackIdUtils
import app.feed.PlayerFragment
import app.playback.tasks.AppSettings
import app.playback.tasks.ErrorReporter
import app.playback.tasks.MainActivityTask
import app.playback.tasks.PlaybackController
import app.playback.tasks.WriteSettingsBlock
import app.playback.tasks.WriteSettingsCallback
import app.ui.listeners.BaseActivity
import app.ui.listeners.ToastUtils
import app.util2.ViewUtils
import callbacks.Block
import com.at.components.bottomsheet.TouchInterceptorBottomSheetBehavior
import com.at.components.options.Options
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import dialogs.DialogBuilder
import dispatchers.CoroutineDispatchers
import java.io.IOException
import java.lang.ref.WeakReference
import sheets.BottomSheetUtils
import text.StringUtils

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
	var bottomSheetBehavior: TouchInterceptorBottomSheetBehavior<*>? = null
	var fullscreenHolder: ViewGroup? = null
	var viewPager: ViewPager2? = null
	var playButton: ImageButton? = null
	var loadingSpinner: ProgressBar? = null
	var albumArt: ImageView? = null
	var favoriteIcon: ImageView? = null
	var titleText2: TextView? = null
	var albumText: TextView? = null
	var fab: FloatingActionButton? = null
	var bufferProgress: ProgressBar? = null
	var favoriteIcon2: ImageView? = null
	var pendingAction: Block? = null
	var isPaused = false
	var fragmentRef: WeakReference<*>? = null
	var currentFragmentRef: WeakReference<PlayerFragment>? = null
	@Volatile
	var appInForeground = false
	val mainHandler = Handler(Looper.getMainLooper())
	@Volatile
	var authToken: String? = null
	var drawerLayout: DrawerLayout? = null
	var cacheLimit = 66

	// region Authentication

	/**
	 * Clears the current Google authentication token.
	 *
	 * This method:
	 * 1. Checks if an auth token exists
	 * 2. Sets isPaused flag to true
	 * 3. Removes the token via Google's authentication utility
	 * 4. Clears local token reference
	 * 5. Posts a follow-up task to the main thread
	 *
	 * Any [GoogleAuthException] or [IOException] during token removal is reported
	 * via [ErrorReporter].
	 *
	 * @see GoogleAuthUtil.i
	 */
	fun clearAuthToken() {
		// A null or empty token does nothing: isPaused stays as it was and no follow-up task is
		// posted.
		if (!StringUtils.isEmpty(authToken)) {
			// isPaused is set before the removal call, so it stays true even when removal throws.
			isPaused = true
			try {
				GoogleAuthUtil.i(this, authToken)
				authToken = ""
			} catch (e: GoogleAuthException) {
				ErrorReporter.reportError(e, false)
			} catch (e: IOException) {
				ErrorReporter.reportError(e, false)
			}
			// Posted whether or not removal succeeded, because both exception types are only
			// reported and never rethrown.
			mainHandler.post(MainActivityTask(this, 8))
		}
	}
	// endregion Authentication

	/** Reference to the Picture-in-Picture container view */
	var pipContainer: FrameLayout? = null

	/**
	 * Removes the Picture-in-Picture container view from its parent.
	 *
	 * Only runs when PiP is enabled in the options and playback is in
	 * PiP or floating mode.
	 */
	fun removePipView() {
		if ((PlaybackController.isPipActive || PlaybackController.isFloatingActive) && Options.pip) {
			if (pipContainer != null) {
				val parent = pipContainer?.parent
				if (parent is ViewGroup) parent.removeView(pipContainer)
				// The reference is dropped even when the container had no parent, so a later call
				// skips this block.
				pipContainer = null
			}
		}
	}

	fun onClickDrawNav() {
		drawerLayout?.c()
	}

	/**
	 * Displays the set alarm dialog for a track.
	 *
	 * Shows a dialog with options to:
	 * - Set as alarm sound
	 * - Set an alarm
	 *
	 * @param track The track to set as alarm sound
	 */
	fun showSetAlarmDialog(track: Track) {
		collapseBottomSheet()
		val alarmOptions = arrayOf(
			atradio.app.R.string.set_as_alarm_sound, atradio.app.R.string.set_alarm
		)
		var trackArg: Track = track
		// On Android 10+ a track left pending by the media file deleter takes precedence
		if (Build.VERSION.SDK_INT >= 29) {
			val pendingTrack = MediaFileDeleter.pendingCallback
			if (pendingTrack != null) {
				// The pending track is consumed once, so a later dialog falls back to its own
				// track argument.
				MediaFileDeleter.pendingCallback = null
				trackArg = pendingTrack
			}
		}
		// The listener gets both tracks, which differ only when a pending one was taken above.
		val clickListener = ClickActionListener(this, trackArg, track)
		var items = arrayOf<String>()
		for (option in alarmOptions) {
			items += getString(option)
		}
		val dialog: Dialog = DialogBuilder(this, ToastUtils.dialogTheme).setTitle("")
			.setAdapter(ArrayAdapter(this, android.R.layout.simple_list_item_1, items), clickListener)
			.setOnCancelListener(null).create()
		dialog.show()
	}

	/**
	 * Leaves Picture-in-Picture mode and handles UI transitions.
	 *
	 * This method:
	 * 1. Clears the PiP flag
	 * 2. Requests portrait orientation
	 * 3. Hides the fullscreen holder when the bottom sheet is collapsed
	 * 4. Updates the PiP layout
	 *
	 * Only proceeds if PiP is enabled in the options and the flag is set.
	 *
	 * @see requestPortrait
	 */
	fun exitPip() {
		if (Options.pip && appInForeground) {
			// Clearing the flag first turns repeated calls into no-ops until it is set again.
			appInForeground = false
			requestPortrait(this)
			if (isBottomSheetCollapsed) {
				if (fullscreenHolder != null) fullscreenHolder?.visibility = View.INVISIBLE
			}
			updatePipLayout()
		}
	}

	/**
	 * Sets the track as the system sound.
	 *
	 * Asks for the write-settings permission first when it has not been granted.
	 *
	 * @param track The track to be set as the system sound.
	 */
	fun setTrackAsSystemSound(track: Track) {
		// Below API 23 this check is skipped entirely and the sound is set straight away.
		if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(this)) {
			pendingAction = WriteSettingsBlock(this, track, 2)
			ToastUtils.showConfirmDialog(
				context = this,
				title = atradio.app.R.string.permission_prompt_write_system_settings,
				callback = WriteSettingsCallback(this, 2),
				icon = null,
				positiveResId = atradio.app.R.string.ok,
				negativeResId = atradio.app.R.string.cancel,
				force = true
			)
		} else {
			val uri = MediaUtils.resolveMedia(this, track, 1).b
			// When the resolved uri is Uri.EMPTY nothing is set and no message is shown.
			if (uri != Uri.EMPTY) {
				// The block runs on the IO dispatcher in the scope of the current activity, which
				// need not be this instance.
				val activity: MainActivity? = BaseApplication.currentActivity
				activity?.let {
					if (MediaUtils.isReady(it)) {
						Analytics.launch(
							Analytics.scopeOf(it),
							CoroutineDispatchers.IO,
							null,
							SetSoundBlock(
								this,
								1,
								uri,
								true,
								null
							)
						)
					}
				}
			}
		}
	}

	var isPlaying: Boolean = false

	/**
	 * Resets the bottom sheet to its collapsed state.
	 *
	 * This method:
	 * 1. Checks if the bottom sheet is properly initialized
	 * 2. Sets the peek height to 0
	 * 3. Sets the sheet state to collapsed
	 *
	 * @see BottomSheetBehavior.setPeekHeight
	 * @see BottomSheetBehavior.setState
	 * @see BottomSheetBehavior.STATE_COLLAPSED
	 */
	fun resetBottomSheet() {
		val behavior = bottomSheetBehavior
		if (behavior != null) {
			if (BottomSheetUtils.isAttached<Any?>(behavior)) {
				// Collapsed state shows only the peek height, so a peek of 0 hides the sheet
				// completely.
				behavior.setPeekHeight(0)
				behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
			}
		}
	}

	/**
	 * Shows the buffering state of the playback controls.
	 *
	 * Shows the buffer progress, hides the play button and, when the bottom
	 * sheet is expanded, shows the loading spinner.
	 */
	fun showPlaybackControls() {
		bufferProgress?.visibility = View.VISIBLE
		playButton?.visibility = View.GONE
		if (isBottomSheetExpanded) {
			if (loadingSpinner != null) loadingSpinner?.visibility = View.VISIBLE
		}
	}

	/**
	 * Collapses the bottom sheet if it is attached.
	 */
	fun collapseBottomSheet() {
		val behavior = bottomSheetBehavior
		if (behavior != null) {
			if (BottomSheetUtils.isAttached<Any?>(behavior)) {
				behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
			}
		}
	}

	/**
	 * Updates the cover art display for the current view.
	 *
	 * This method:
	 * 1. Verifies view pager has items
	 * 2. Finds the player view for current position
	 * 3. Updates cover art visibility based on PiP state
	 * 4. Updates the PiP container or cover art holder if needed
	 * 5. Handles YouTube frame visibility
	 *
	 * @param forceShow Forces cover art display
	 */
	fun updateCoverArt(forceShow: Boolean) {
		val itemCount = viewPager?.adapter?.itemCount ?: 0
		// With no view pager or no adapter the count is 0, so nothing is updated.
		if (itemCount > Options.playlistPosition) {
			val position: Int = Options.playlistPosition
			// Pages are found by a tag equal to their Int position, so the adapter must tag each
			// page that way.
			val view = viewPager?.findViewWithTag<View>(position)
			if (view != null) {
				// Cover shows when neither PiP nor floating mode is active; forceShow shows it
				// anyway.
				var showCover: Boolean = !(PlaybackController.isPipActive || PlaybackController.isFloatingActive) || forceShow
				var coverArt = view.findViewById<View?>(atradio.app.R.id.pi_cover_art)
				if (coverArt != null) ViewUtils.setVisibleOrInvisible(
					coverArt,
					showCover
				)
				coverArt = view.findViewById(atradio.app.R.id.pi_cover_art_holder)
				if (coverArt != null) ViewUtils.setVisibleOrInvisible(
					coverArt,
					showCover
				)
				if (showCover) {
					if (Options.pip) {
						pipContainer?.visibility = View.INVISIBLE
					} else if (!PlaybackController.isFloatingShown && (PlaybackController.isPipActive || PlaybackController.isFloatingActive)) {
						// This branch needs forceShow, because showCover is otherwise false in PiP
						// or floating mode, so the holder shown above is hidden again.
						coverArt = view.findViewById<View?>(atradio.app.R.id.pi_cover_art_holder)
						if (coverArt != null) ViewUtils.setVisibleOrInvisible(coverArt, false)
					}
				}
				// The dark frame ignores forceShow: it is visible exactly while PiP or floating
				// mode is active.
				showCover = PlaybackController.isPipActive || PlaybackController.isFloatingActive
				coverArt = view.findViewById<View?>(atradio.app.R.id.pi_yt_dark_frame)
				if (coverArt != null) ViewUtils.setVisibleOrInvisible(coverArt, showCover)
			}
		}
	}

	/**
	 * Records a liked movie or favorite track.
	 *
	 * Movies are stored under the movies likes key; other favorites get a
	 * Google Analytics product hit built for the current playlist.
	 *
	 * @param track The track being played/favorited
	 */
	fun sendAnalyticsHit(track: Track?) {

		var currentPlaylist: String? = ""
		// currentPlaylist keeps its initial value unless both references are set and the fragment
		// has a queue source.
		if (fragmentRef != null && currentFragmentRef?.get() != null) {
			val pl = currentFragmentRef?.get()?.queue?.source
			if (pl != null) currentPlaylist = pl.name
		}

		var isMovie: Boolean = false
		// track must not be null; a null argument throws NullPointerException here.
		val mt: String = track!!.mediaType
		if (!StringUtils.isEmpty(mt)) {
			// Only a media type of exactly "m" counts as a movie.
			isMovie = mt == "m"
		}
		if (isMovie || AppSettings.isFavorite(track)) {
			val act: Activity? = BaseApplication.currentActivity
			if (act != null && act.isDestroyed == false && act.isFinishing == false) {
				BaseApplication.currentActivity?.getSearchHint()
			}
			if (isMovie) {
				AppSettings.toggleLike(track, "movies_likes_")
			} else {
				val id: String? = track.id
				val name: String? = track.name
				val br: String? = track.artist
				val ca: String? = track.category()
				val v: String? = track.album
				val product: Product = Product()
				product.b("id", TrackIdUtils.getTrackId(id))
				product.b("nm", name)
				product.b("ca", ca)
				product.b("br", br)
				product.b("va", v)
				// Position is sent as text, e.g. playlist position 3 gives "3"; quantity is always
				// "1".
				product.b("ps", Options.playlistPosition.toString())
				product.b("qt", 1.toString())
				val action: ProductAction = ProductAction("add")
				action.a("&pal", currentPlaylist)
				val builder = HitBuilders.ScreenViewBuilder()
				builder.e.add(product)
				builder.b = action
			}
		}
	}

	fun setPlayIcon(resId: Int) {
		// isPlaying is true only for ic_play_24, and then the fab gets the 36dp play icon; any
		// other resource gives the pause icon.
		isPlaying = resId == atradio.app.R.drawable.ic_play_24
		// Spinner, buffer and fab updates need the fab; the play button icon below is set
		// regardless.
		if (fab != null) {
			if (loadingSpinner != null) loadingSpinner?.visibility = View.GONE
			if (isBottomSheetExpanded) playButton?.visibility = View.VISIBLE
			bufferProgress?.visibility = View.INVISIBLE
			fab?.setImageResource(if (isPlaying) atradio.app.R.drawable.ic_play_36 else atradio.app.R.drawable.ic_pause_36)
		}
		playButton?.setImageResource(resId)
	}
}
