package app.ui.listeners

import android.content.Context
import com.at.BaseApplication

/** Guards the player's restart on resume, and remembers that the power-saving explainer was shown. */
object PlayerLock {
    /** Held while the player service's restart is decided. */
    val lock = Any()

    /** No restart while the activity is being recreated. */
    val isBlocked get() = BaseApplication.isRecreating

    private const val EXPLAINER_SHOWN = "power_saver_explainer_shown"

    val isShown get() = BaseApplication.appContext?.getSharedPreferences(EXPLAINER_SHOWN, Context.MODE_PRIVATE)?.getBoolean(EXPLAINER_SHOWN, false) == true

    fun markShown(context: Context) =
        context.getSharedPreferences(EXPLAINER_SHOWN, Context.MODE_PRIVATE).edit().putBoolean(EXPLAINER_SHOWN, true).apply()
}
