package app.wrappers

import android.view.ViewTreeObserver

/** A cascading menu popup: it follows its anchor's layout through [layoutListener] on [treeObserver] while it shows. */
interface CascadingPopup {
    var treeObserver: ViewTreeObserver?
    val layoutListener: ViewTreeObserver.OnGlobalLayoutListener
}

/** A single-level menu popup, following its anchor's layout the same way. */
interface MenuPopup {
    var treeObserver: ViewTreeObserver?
    val layoutListener: ViewTreeObserver.OnGlobalLayoutListener
}
