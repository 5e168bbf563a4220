package z7

/** The main screen's tabs: pages.MainPages. */
typealias PageManager = pages.MainPages
