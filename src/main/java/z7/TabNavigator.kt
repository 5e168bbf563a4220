package z7

/** The main screen's tabs: pages.MainPages. */
typealias TabNavigator = pages.MainPages
