/*
 * Hosts a Compose tag editor for the track that is currently playing, and passes the edited tags
 * to Analytics.saveTags. The companion fields are shared by every instance. tagsText is seeded
 * from pendingTagsText when the object is constructed, which happens before onCreate runs.
 */
package com.at.tags

import android.os.Bundle
import androidx.activity.compose.setContent
import app.artist.Track
import app.playback.tasks.PlaybackController
import app.ui.listeners.BaseActivity
import app.util2.ViewUtils
import analytics.Analytics

class TagEditorActivity : BaseActivity() {
    companion object {
        var isOpen: Boolean = false
        var pendingTagsText: String = ""
        var pendingTagsFinished: Boolean = false
    }

    var tagsText: String = pendingTagsText
    var track: Track = Track()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        track = PlaybackController.currentTrack()
        setContent { ViewUtils.TagEditorContent(true, this) }
    }

    fun saveTagsIfChanged() {
        // For example, if the pending text is "rock", the current text is "rock" and the finished
        // flag is false, nothing is saved. Changed text, or a finished flag set to true, saves the
        // trimmed text and clears both pending fields.
        if (tagsText != pendingTagsText || pendingTagsFinished) {
            pendingTagsFinished = false
            pendingTagsText = ""
            Analytics.saveTags(
                this,
                track,
                tagsText.trim()
            )
        }
    }
}
