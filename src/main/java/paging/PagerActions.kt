package paging

/** The pager that accessibility page actions move: the same as pager.PagerCommands. */
typealias PagerActions = pager.PagerCommands
