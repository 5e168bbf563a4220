package app.browser

/** The folder browser of the offline tab, which Back walks up: FolderBrowser. */
typealias FileBrowserFragment = FolderBrowser
