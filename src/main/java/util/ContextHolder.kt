package util

import android.content.Context
import com.at.BaseApplication

/** Makes sure the app-wide context is the application of [context], for code that runs without a screen. */
object ContextHolder {
    fun init(context: Context) {
        BaseApplication.appContext = context.applicationContext as? BaseApplication ?: return
    }
}
