package analytics

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.artist.Track
import app.download.ArtistInfo
import app.lyrics.searchLyrics
import app.playback.tasks.PlaybackController
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Usage events, recorded to the log (the analytics service is not called), and the screen and
 * coroutine helpers that the code reaches under the same name.
 */
object Analytics {
    private const val TAG = "Analytics"

    /** Records [name] with its [params], each a key and a value. */
    fun logEvent(name: String, vararg params: Array<String>) {
        Log.i(TAG, name + if (params.isEmpty()) "" else params.joinToString(", ", " {", "}") { it.joinToString("=") })
    }

    @JvmName("logEventParams")
    fun logEvent(name: String, params: Array<Array<String>>) = logEvent(name, *params)

    fun logEventWithParams(name: String, vararg params: Array<String>) = logEvent(name, *params)
    fun trackEvent(name: String) = logEvent(name)
    fun sendEvent(name: String) = logEvent(name)
    fun logSimpleEvent(name: String) = logEvent(name)
    fun log(message: String) = Log.d(TAG, message)

    fun open(activity: Activity) = logEvent("open", arrayOf("screen", activity.javaClass.simpleName))
    fun handleBackPressed(activity: Activity) = logEvent("back_pressed", arrayOf("screen", activity.javaClass.simpleName))
    fun afterBackPressed(activity: Activity) = handleBackPressed(activity)
    fun onActivityFinish(activity: Activity) = logEvent("screen_finished", arrayOf("screen", activity.javaClass.simpleName))
    fun keepLandscapeLayout() = logEvent("landscape_kept")
    fun trackOrientation() = logEvent("landscape_fullscreen")

    fun saveTags(activity: Activity, track: Track, tags: String) =
        logEvent("save_tags", arrayOf("screen", activity.javaClass.simpleName), arrayOf("track", ArtistInfo.formatTitle(track.artist, track.title)), arrayOf("tags", tags))

    fun lifecycleScope(owner: LifecycleOwner) = owner.lifecycleScope
    fun lifecycleScopeOf(owner: LifecycleOwner) = owner.lifecycleScope
    fun scopeOf(owner: LifecycleOwner) = owner.lifecycleScope

    /** launch with [mask] telling the arguments left out: 1 the context, 2 the start. */
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: Int?, block: suspend CoroutineScope.() -> Unit, mask: Int) =
        scope.launch(
            if (mask and 1 != 0 || context == null) EmptyCoroutineContext else context,
            if (mask and 2 != 0 || start == null) CoroutineStart.DEFAULT else CoroutineStart.entries[start],
            block,
        )

    suspend fun <T> runWith(context: CoroutineContext, block: suspend CoroutineScope.() -> T) = withContext(context, block)

    /** Shows [dialog] on [activity] unless it is gone. */
    fun showDialog(dialog: DialogFragment, activity: FragmentActivity?, tag: String) {
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) dialog.show(activity.supportFragmentManager, tag)
    }

    fun showPicker(dialog: DialogFragment, activity: FragmentActivity?, tag: String) = showDialog(dialog, activity, tag)

    /** Puts [fragment] over the content of [activity], undone by Back. */
    fun showFragment(fragment: Fragment, activity: FragmentActivity?, tag: String) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, tag)
            .addToBackStack(tag).commitAllowingStateLoss()
    }

    /** Searches the lyrics of [track], or of the current track when [mask] has 2 or there is none. */
    fun showLyrics(activity: ComponentActivity?, track: Track?, mask: Int = 0) {
        if (activity == null) return
        val shown = if (track == null || mask and 2 != 0) PlaybackController.currentTrack() else track
        activity.lifecycleScope.launch { searchLyrics(ArtistInfo.formatTitle(shown.artist, shown.title), activity) }
    }

    fun openLyrics(activity: ComponentActivity, track: Track?, mask: Int) = showLyrics(activity, track, mask)

    fun setFitsSystemWindows(window: Window, fits: Boolean) = WindowCompat.setDecorFitsSystemWindows(window, fits)

    /** The view [id] inside one of the children of [root] (as view binding finds it). */
    fun findChildViewById(id: Int, root: View?): View? {
        if (root !is ViewGroup) return null
        for (i in 0 until root.childCount) root.getChildAt(i).findViewById<View>(id)?.let { return it }
        return null
    }
}
