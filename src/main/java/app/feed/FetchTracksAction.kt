/*
 * Reads the shared counter's value at call time, then runs TracksFetchBlock with it and the tag on
 * the IO dispatcher.
 */
package app.feed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loaders.TracksFetchBlock

class FetchTracksAction(private val holder: Ref.IntRef, private val tag: String) {
    suspend fun run(): Any? {
        val value = holder.element
        return withContext(Dispatchers.IO) {
            TracksFetchBlock(value, tag).run()
        }
    }
}
