package core

import app.library.scan.RefreshIndexLambda
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import media.MediaIndex

/** Loads the local library: scans the device's media into the activity's media index (a new one when it has none). */
class LibraryLoadTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        RefreshIndexLambda(activity, activity.mediaIndex ?: MediaIndex().also { activity.mediaIndex = it })(scope)
}
