package pager

/** The main screen's tabs: pages.MainPages. */
typealias PagerRegistry = pages.MainPages
