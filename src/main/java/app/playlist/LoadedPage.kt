package app.playlist

/** A page of a list that has just been loaded: [pageIndex] 0 is the first page. */
class LoadedPage(val pageIndex: Int)
