package app.feed

import app.fetch.Playlist
import com.at.MainActivity

object ActionBindings {
    /** Shows [playlist] as a list screen titled [title] and resumes it at [position] with the given play modes. */
    suspend fun resumePlayback(
        context: MainActivity, title: String, playlist: Playlist, targetId: String, position: Long,
        autoPlay: Boolean, shuffle: Boolean, repeat: Boolean
    ) = ResumePlaybackCoroutine(context, title, playlist, targetId, position, shuffle, repeat, autoPlay)()
}
