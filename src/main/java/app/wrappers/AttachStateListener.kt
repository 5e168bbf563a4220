package app.wrappers

import android.os.Build
import android.view.View
import atradio.app.R
import capture.CaptureSessionWrapper
import common.CancellableTask
import viewtools.ContentCaptureImportance
import viewtools.ContentCaptureSessions

class AttachStateListener(val target: Any, val kind: Int) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        when (kind) {
            0 -> {

            }

            1 -> {

            }

            2 -> {
                val accessibilityDelegate = target as androidx.compose.ui.platform.h0_2
                accessibilityDelegate.f.addAccessibilityStateChangeListener(accessibilityDelegate.g)
                accessibilityDelegate.f.addTouchExplorationStateChangeListener(accessibilityDelegate.h)
                // Content capture importance is only set from API 30. The session wrapper needs
                // API 29 and is null below that.
                if (Build.VERSION.SDK_INT >= 30) {
                    ContentCaptureImportance.set(view, 1)
                }
                accessibilityDelegate.t = if (Build.VERSION.SDK_INT >= 29) ContentCaptureSessions.of(view)?.let { CaptureSessionWrapper(it, view, 11) } else null
            }

            else -> {

            }
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        when (kind) {
            0 -> {
                val popup = target as CascadingPopup
                // A ViewTreeObserver that is no longer alive throws when used, so the stored one
                // is swapped for the view's current observer before the layout listener is
                // removed.
                if (popup.treeObserver?.isAlive == false) popup.treeObserver = view.viewTreeObserver
                popup.treeObserver?.apply {
                    removeGlobalOnLayoutListener(popup.layoutListener)
                }
                // The listener removes itself, so this cleanup runs once per registration.
                view.removeOnAttachStateChangeListener(this)
            }

            1 -> {
                val browser = target as FolderBrowser
                if (browser.treeObserver?.isAlive == false) browser.treeObserver = view.viewTreeObserver
                browser.treeObserver?.removeGlobalOnLayoutListener(browser.layoutListener)
                view.removeOnAttachStateChangeListener(this)
            }

            2 -> {
                val accessibilityDelegate = target as androidx.compose.ui.platform.h0_2
                accessibilityDelegate.j.removeCallbacks(accessibilityDelegate.H)
                accessibilityDelegate.f.removeAccessibilityStateChangeListener(accessibilityDelegate.g)
                accessibilityDelegate.f.removeTouchExplorationStateChangeListener(accessibilityDelegate.h)
                // Undoes what the attach branch registered. t is cleared on every API level,
                // matching the null it gets below API 29.
                accessibilityDelegate.t = null
            }

            3 -> {
                val composeView = target as androidx.compose.ui.platform.a_2
                // Skip disposal while any ancestor is marked as a pooling container
                val view = generateSequence(composeView.parent) { it.parent }.filterIsInstance<View>().any { it.getTag(R.id.is_pooling_container_tag) == true }
                if (!view) {
                    composeView.c()
                }
            }

            else -> {
                // Unregisters before cancelling, so no later detach reaches this task again.
                view.removeOnAttachStateChangeListener(this)
                (target as CancellableTask).cancel(null)
            }
        }
    }
}
