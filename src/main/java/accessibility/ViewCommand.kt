package accessibility

/** An action run on a view for an accessibility request (androidx.core). */
typealias ViewCommand = androidx.core.view.accessibility.AccessibilityViewCommand
