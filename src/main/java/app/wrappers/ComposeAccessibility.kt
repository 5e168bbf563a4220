package app.wrappers

import android.os.Handler
import android.view.accessibility.AccessibilityManager
import androidx.core.view.contentcapture.ContentCaptureSessionCompat

/**
 * What a composed view follows for accessibility while it is attached (AttachStateListener kind
 * 2): the two listeners on [accessibilityManager], the [semanticsCheck] posted on [handler], and
 * the view's content capture session, null while detached or below API 29.
 */
class ComposeAccessibility(
    val accessibilityManager: AccessibilityManager,
    val enabledListener: AccessibilityManager.AccessibilityStateChangeListener,
    val touchExplorationListener: AccessibilityManager.TouchExplorationStateChangeListener,
    val handler: Handler,
    val semanticsCheck: Runnable,
) {
    var contentCapture: ContentCaptureSessionCompat? = null
}
