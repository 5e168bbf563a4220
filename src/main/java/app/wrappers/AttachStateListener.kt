/*
 * Ties cleanup, and for one kind setup as well, to a view's attach and detach events, with kind
 * deciding what target is and what is done. Kinds 0 and 1 remove a popup's global layout listener,
 * kind 2 adds and removes accessibility and content-capture hooks, kind 3 disposes a composition,
 * and any other kind cancels a Job. Branches that call removeOnAttachStateChangeListener fire
 * once. Kinds 2 and 3 stay registered, so kind 2 registers its listeners again on every reattach.
 */
package app.wrappers

import android.os.Build
import android.view.View
import atradio.app.R
import kotlinx.coroutines.Job
import viewtools.ContentCaptureImportance
import viewtools.ContentCaptureSessions

/**
 * target is cast only when an event arrives, so a target of the wrong type for its kind throws
 * ClassCastException then, not at construction.
 */
class AttachStateListener(val target: Any, val kind: Int) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        when (kind) {
            0 -> {

            }

            1 -> {

            }

            2 -> {
                val accessibilityDelegate = target as ComposeAccessibility
                accessibilityDelegate.accessibilityManager.addAccessibilityStateChangeListener(accessibilityDelegate.enabledListener)
                accessibilityDelegate.accessibilityManager.addTouchExplorationStateChangeListener(accessibilityDelegate.touchExplorationListener)
                // Importance is set before the session is fetched on API 30 and up. Below API 29
                // contentCapture is set to null.
                if (Build.VERSION.SDK_INT >= 30) {
                    ContentCaptureImportance.set(view, View.IMPORTANT_FOR_CONTENT_CAPTURE_YES)
                }
                accessibilityDelegate.contentCapture = if (Build.VERSION.SDK_INT >= 29) ContentCaptureSessions.of(view) else null
            }

            else -> {

            }
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        when (kind) {
            0 -> {
                val popup = target as CascadingPopup
                // Removing a listener from a ViewTreeObserver that is no longer alive throws, so a
                // stale observer is replaced by the view's current one first.
                if (popup.treeObserver?.isAlive == false) popup.treeObserver = view.viewTreeObserver
                popup.treeObserver?.apply {
                    removeGlobalOnLayoutListener(popup.layoutListener)
                }
                view.removeOnAttachStateChangeListener(this)
            }

            1 -> {
                val popup = target as MenuPopup
                if (popup.treeObserver?.isAlive == false) popup.treeObserver = view.viewTreeObserver
                popup.treeObserver?.removeGlobalOnLayoutListener(popup.layoutListener)
                view.removeOnAttachStateChangeListener(this)
            }

            2 -> {
                val accessibilityDelegate = target as ComposeAccessibility
                // Drops any pending semanticsCheck so it cannot run after the view has left the
                // window.
                accessibilityDelegate.handler.removeCallbacks(accessibilityDelegate.semanticsCheck)
                accessibilityDelegate.accessibilityManager.removeAccessibilityStateChangeListener(accessibilityDelegate.enabledListener)
                accessibilityDelegate.accessibilityManager.removeTouchExplorationStateChangeListener(accessibilityDelegate.touchExplorationListener)
                // Undoes what the attach branch registered. The session is cleared on every API level,
                // matching the null it gets below API 29.
                accessibilityDelegate.contentCapture = null
            }

            3 -> {
                val composeView = target as androidx.compose.ui.platform.AbstractComposeView
                // Skip disposal while any ancestor is marked as a pooling container
                val inPoolingContainer = generateSequence(composeView.parent) { it.parent }.filterIsInstance<View>().any { it.getTag(R.id.is_pooling_container_tag) == true }
                if (!inPoolingContainer) {
                    composeView.disposeComposition()
                }
            }

            else -> {
                // The listener unregisters itself before the Job is cancelled with no cause.
                view.removeOnAttachStateChangeListener(this)
                (target as Job).cancel(null)
            }
        }
    }
}
