package app.playback.tasks

import android.view.View
import app.artist.Track
import app.fetch.Playlist
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import java.lang.ref.WeakReference

/**
 * What the screens ask of playback: the queue and its current track, the player's state, and the
 * player box (the 16:9 container of the bound main screen that shows the current video). The
 * playing itself is done by PlayerService.
 */
object PlaybackController {
    /** The queue: the list the player plays, at Options.playlistPosition. */
    var currentPlaylist = Playlist()
    val current get() = currentPlaylist

    private var activityRef = WeakReference<MainActivity>(null)
    private var playerVisible = false
    private var shownTrack: Track? = null
    private val mainPlayer = PlayerBox(false)
    private val overlayPlayer = PlayerBox(true)

    val isPlaying get() = PlayerService.isPlaying()
    val isPaused get() = !isPlaying && currentPlaylist.hasTracks()

    /** A track is being prepared: row buttons keep their spinner until it plays. */
    val isBusy get() = PlayerService.instance?.isPreparing == true
    val duration get() = PlayerService.instance?.duration ?: 0L
    val youTubePlaying get() = isYouTubeTrack() && isPlaying

    /** While the orientation is locked the player box stays where it is. */
    val isPanelLocked get() = PlayerService.instance?.isOrientationLocked == true

    /** With the floating player option, a video plays in the floating box over the screens. */
    val overlayActive get() = Options.pip && hasVideo()
    val overlayShown get() = overlayActive && playerVisible
    val isFloatingActive get() = overlayActive
    val isFloatingShown get() = overlayShown
    val isPipActive get() = activityRef.get()?.isInPictureInPictureMode == true

    /** A place the current track is shown in: the player panel, or the floating box. */
    class PlayerBox(private val floating: Boolean) {
        private val inUse get() = overlayActive == floating
        fun isPlaying() = inUse && PlaybackController.isPlaying
        fun isVideoShown() = inUse && hasVideo() && playerVisible
        fun blocksRotation() = inUse && floating && isPanelLocked
    }

    fun current() = if (overlayActive) overlayPlayer else mainPlayer
    fun mainPlayer() = mainPlayer
    fun overlayPlayer() = overlayPlayer

    /** The queue's track at Options.playlistPosition; an empty track when there is none. */
    fun currentTrack() = currentPlaylist.tracks.getOrNull(Options.playlistPosition) ?: Track()
    fun activeTrack() = currentTrack()
    fun selectedTrack() = currentTrack()
    fun currentItem() = currentTrack()

    fun isRadioMode() = currentTrack().isRadio()
    fun isLocalMode() = currentTrack().isLocal()
    fun isYouTubeTrack() = currentTrack().isYouTube

    /** YouTube tracks play in the provider's web player, which allows no download nor edit. */
    fun isWebPlayback() = isYouTubeTrack()
    fun isLimitedMode() = isWebPlayback()
    fun isNativePlayback() = !isWebPlayback()
    fun hasVideo() = currentTrack().isVideo()
    fun isAudioMode() = !hasVideo()
    fun isVideoMode() = hasVideo() && playerVisible
    fun isVideoActive() = hasVideo() && PlayerService.instance != null
    fun isReady(activity: MainActivity?) = activity != null && PlayerService.instance != null

    fun bindActivity(activity: MainActivity) {
        activityRef = WeakReference(activity)
    }

    /**
     * Plays [playlist] from track [index] at [positionMs]; a [startMode] of 0 only cues it, paused.
     */
    fun playPlaylist(playlist: Playlist, startMode: Int, index: Int, positionMs: Long) {
        val context = BaseApplication.appContext ?: return
        currentPlaylist = playlist
        PlayerService.start(context, playlist, index, positionMs, startMode != 0)
    }

    fun play(track: Track, startMode: Int, index: Int, positionMs: Long) =
        playPlaylist(Playlist(listOf(track)), startMode, index, positionMs)

    /** Resumes the queue where it stopped; a service that has no queue yet (a new start) is given this one. */
    fun play() {
        val service = PlayerService.instance
        if (service != null && service.playlist.hasTracks()) service.resume() else if (currentPlaylist.hasTracks()) {
            playPlaylist(currentPlaylist, 1, Options.playlistPosition.coerceAtLeast(0), Options.positionMs)
        }
    }

    fun pauseYouTube() {
        PlayerService.instance?.pause(true)
    }

    fun stop() {
        PlayerService.instance?.stop()
    }

    /** Puts [tracks] right after the current track; with no queue they become the queue. */
    fun playNext(tracks: List<Track>) = insert(tracks, Options.playlistPosition + 1)

    fun addToQueue(tracks: List<Track>) = insert(tracks, currentPlaylist.tracks.size)

    private fun insert(tracks: List<Track>, at: Int): Boolean {
        if (tracks.isEmpty()) return false
        if (!currentPlaylist.hasTracks()) {
            playPlaylist(Playlist(tracks), 1, 0, 0L)
        } else {
            currentPlaylist.tracks.addAll(at.coerceIn(0, currentPlaylist.tracks.size), tracks)
        }
        return true
    }

    /** [playlist] becomes the queue; the track playing goes on. */
    fun refreshPlaylist(playlist: Playlist) {
        currentPlaylist = playlist
        PlayerService.instance?.playlist = playlist
    }

    /** Takes over the queue of a running service and shows its state; a service started again has none to give. */
    fun syncState() {
        val service = PlayerService.instance?.takeIf { it.playlist.hasTracks() } ?: return
        currentPlaylist = service.playlist
        activityRef.get()?.updatePlayState(isPlaying)
        activityRef.get()?.restorePlayerState()
    }

    /** Shows the current track again when it changed while the screen was away. */
    fun checkTrackChanged() {
        val track = currentTrack()
        if (track !== shownTrack) {
            shownTrack = track
            activityRef.get()?.displayTrack(track)
        }
    }

    fun setPlayerVisible(visible: Boolean) {
        playerVisible = visible
        activityRef.get()?.pipContainer?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun showPlayer(show: Boolean) = setPlayerVisible(show)
    fun showOverlay(show: Boolean) = setPlayerVisible(show)

    /**
     * Places the player box at [bounds] (screen x, y and width; the height keeps 16:9), [offset]
     * pixels lower, sliding there when [animate].
     */
    fun movePlayer(bounds: IntArray, offset: Float, animate: Boolean) {
        val box = activityRef.get()?.pipContainer ?: return
        if (bounds[2] > 0) {
            box.layoutParams = box.layoutParams.apply {
                width = bounds[2]
                height = bounds[2] * 9 / 16
            }
        }
        val parent = IntArray(2)
        (box.parent as? View)?.getLocationOnScreen(parent)
        val x = (bounds[0] - parent[0]).toFloat()
        val y = bounds[1] - parent[1] + offset
        if (animate) box.animate().x(x).y(y).start() else {
            box.x = x
            box.y = y
        }
    }

    fun setPlayerBounds(bounds: IntArray, offset: Float, animate: Boolean) = movePlayer(bounds, offset, animate)
}
