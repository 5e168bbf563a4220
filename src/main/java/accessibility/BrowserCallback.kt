package accessibility

/** An action run on a view for an accessibility request: the same as [ViewCommand]. */
typealias BrowserCallback = ViewCommand
