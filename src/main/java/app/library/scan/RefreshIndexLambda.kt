package app.library.scan

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import media.MediaIndex

/** Scans the device's media into [index] now, as the change observer does after a change. */
class RefreshIndexLambda(private val context: Context, private val index: MediaIndex) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        DebouncedChangeObserver(context.applicationContext, index, Handler(Looper.getMainLooper())).run()
}
