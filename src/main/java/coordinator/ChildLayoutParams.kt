package coordinator

/** The layout params of a CoordinatorLayout child, which hold its behavior. */
typealias ChildLayoutParams = androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
