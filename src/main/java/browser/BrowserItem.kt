package browser

/** An entry of the folder browsers, and its kind. */
typealias BrowserItem = app.browser.FileItem
typealias ItemType = app.browser.FileType
