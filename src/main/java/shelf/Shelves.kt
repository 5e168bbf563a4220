package shelf

/** The home list's shelf classes of app.shelf, under the package some of their users name. */
typealias ShelfHeaderAdapter = app.shelf.ShelfHeaderAdapter
typealias ShelfViewHolder = app.shelf.ShelfViewHolder
typealias ShelfAdapter = app.shelf.ShelfAdapter
