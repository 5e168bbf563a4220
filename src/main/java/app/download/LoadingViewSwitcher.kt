/*
 * A suspend callback that hides the image view and shows the progress bar, and it skips either
 * view when it is null.
 */
package app.download

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import kotlinx.coroutines.CoroutineScope

class LoadingViewSwitcher(private val imageView: ImageView?, private val progressBar: ProgressBar?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        imageView?.visibility = View.INVISIBLE
        progressBar?.visibility = View.VISIBLE
    }
}
