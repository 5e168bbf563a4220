package core

import com.at.SettingsActivity
import com.at.components.options.Options
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Turns on mixing favorites into shuffled playback, one every [INTERVAL] songs, then shows the settings again. */
class ShuffleFavoritesCoroutine(private val activity: SettingsActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Options.shuffleFavoritesInterval = INTERVAL
        withContext(Dispatchers.Main) { activity.updateSettingsUi() }
    }

    private companion object {
        const val INTERVAL = 5
    }
}
