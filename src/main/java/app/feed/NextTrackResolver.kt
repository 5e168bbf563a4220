/*
 * Loads tracks for the next playlist in a word-by-word chain: the current query's last word picks
 * the following entry in items, and that entry is appended to next.query to form the query passed
 * to TrackLoader.
 */
package app.feed

import com.at.MainActivity

import app.fetch.PairResolver
import app.fetch.Playlist
import app.loader.TrackLoader

class NextTrackResolver(private val items: List<String>, private val activity: MainActivity) : PairResolver {

    override suspend fun resolve(current: Playlist, next: Playlist): Any? {
        if (current.query == "end") return Unit
        
        val words = current.query.split(" ")
        if (words.isEmpty()) return Unit
        
        val word = words.last()
        
        // With items [a, b, c] and query "x b", nextQuery is next.query + " c"; a last word of
        // "c", or one not in items, gives "end", so that resolve returns early. The first match of
        // a duplicate word is used.
        val nextQuery = if (items.contains(word) && word != items.last()) {
            next.query + " " + items[items.indexOf(word) + 1]
        } else {
            "end"
        }
        
        val trackUrl = if (current.tracks.isEmpty()) "" else current.tracks.first().url
        
        TrackLoader.loadTracks(activity, next, word, nextQuery, false, trackUrl)
        return Unit
    }
}
