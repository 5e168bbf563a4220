/*
 * Plain holder for a query's text, an image string and an optional playlist.
 */
package app.search

import app.fetch.Playlist

class SearchQuery(val text: String, val image: String, val item: Playlist?)
