/*
 * Shows the lyrics in a Compose panel and, once a second while the view lives, moves the panel's
 * scroll target in step with the player's progress. The panel shares the scroll target and the
 * auto-scroll flag as state.
 */
package app.lyrics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.at.player.PlayerService
import ii.LyricsPanel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The lyrics panel of the player. While auto-scroll is on, the panel follows the song: the line
 * at the share of the song played so far is scrolled to.
 */
class LyricsFragment(lyrics: String = "", accentColor: Int = -6381922) : Fragment() {
    val lyricsText = mutableStateOf(lyrics)
    /**
     * Built only from the constructor text; setting lyricsText later leaves these lines unchanged.
     */
    val lyricsLines = mutableStateOf(lyrics.lines())
    val accentColorState = mutableStateOf(Color(accentColor))
    private val scrollPosition = mutableStateOf(0)
    private val autoScroll = mutableStateOf(true)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(inflater.context).apply {
            setContent { LyricsPanel(lyricsText.value, scrollPosition, autoScroll, accentColorState) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each lyric line is taken as 24 sp high, converted to pixels.
        val lineHeight = (24 * resources.displayMetrics.scaledDensity).toInt()
        viewLifecycleOwner.lifecycleScope.launch {
            // The loop ends when the view's lifecycle scope is cancelled.
            while (isActive) {
                val service = PlayerService.instance
                val duration = service?.duration ?: 0L
                // Skipped while there is no service or no known duration, which also keeps the
                // division below from using zero.
                if (autoScroll.value && service != null && duration > 0) {
                    scrollPosition.value = (lyricsLines.value.size * service.position / duration).toInt() * lineHeight
                }
                delay(1000)
            }
        }
    }
}
