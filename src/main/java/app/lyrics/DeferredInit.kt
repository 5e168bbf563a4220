/*
 * Indexed no-argument callbacks: indices 0 and 1 each return a fresh integer state starting at
 * zero, 2 opens the lyrics screen, 3 reports a lyrics view to analytics with the current track,
 * and 4 runs nothing and returns Unit.
 */
package app.lyrics

import analytics.Analytics
import androidx.compose.runtime.mutableStateOf
import app.playback.tasks.PlaybackController
import com.at.BaseApplication
import common.AppUtils
import kotlin.jvm.internal.Lambda

class DeferredInit constructor(private val index: Int) : Lambda<Any>(0), Function0<Any> {
	companion object {
		val STATE_ZERO = DeferredInit(0)
		val STATE_ONE = DeferredInit(1)
		val INIT_TWO = DeferredInit(2)
		val INIT_THREE = DeferredInit(3)
		val INIT_FOUR = DeferredInit(4)
	}

	private fun runAction() {
		when (index) {
			2 -> AppUtils.openLyricsScreen()
			3 -> Analytics.showLyrics(
				BaseApplication.mainActivity,
				PlaybackController.currentTrack()
			)
		}
	}

	override fun invoke(): Any = when (index) {
		0, 1 -> mutableStateOf(0)
		else -> {
			runAction()
			Unit
		}
	}
}
