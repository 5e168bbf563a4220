package files

/** The file list rows are the folder browser's: its adapter, entries (name and path) and rows. */
typealias ItemAdapter = app.browser.FileListAdapter
typealias ItemEntry = app.browser.FileItem
typealias ItemHolder = app.browser.FileListAdapter.Row
