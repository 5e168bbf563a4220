package app.browser

/** The offline tab's folders page, which holds the file browser: folders.FoldersPageFragment. */
typealias FileBrowserHostFragment = folders.FoldersPageFragment
