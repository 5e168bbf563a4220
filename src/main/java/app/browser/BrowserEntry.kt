package app.browser

/** An entry of the lists the browsers group by artist, with the [artist] it belongs to. */
class BrowserEntry(val artist: String)
