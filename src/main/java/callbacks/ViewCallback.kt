package callbacks

import android.view.View

/** Told of an event, and of the view it concerns. */
interface ViewCallback {
    fun handleEvent()

    fun handleView(view: View)
}
