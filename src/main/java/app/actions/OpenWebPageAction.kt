package app.actions

import app.ui.listeners.ToastUtils
import com.at.BaseApplication
import kotlinx.coroutines.CoroutineScope

/** Opens the shared web page [url] in a browser. */
class OpenWebPageAction(private val url: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ToastUtils.openUrl(BaseApplication.mainActivity, url, true)
}
