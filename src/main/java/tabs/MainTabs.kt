package tabs

/** The main screen's tabs: pages.MainPages. */
typealias MainTabs = pages.MainPages
