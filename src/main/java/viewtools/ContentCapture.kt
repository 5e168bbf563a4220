package viewtools

import android.view.View
import androidx.core.view.ViewCompat

/** Whether content capture (API 30 and up) takes in a view's content. */
object ContentCaptureImportance {
    fun set(view: View, mode: Int) = ViewCompat.setImportantForContentCapture(view, mode)
}

/** A view's content capture session: null below API 29 or when capture is off. */
object ContentCaptureSessions {
    fun of(view: View) = ViewCompat.getContentCaptureSession(view)
}
