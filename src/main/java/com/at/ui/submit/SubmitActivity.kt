/*
 * Builds the submission form in code: a vertical list of tappable text rows and checkboxes inside
 * a scroll view. Each row passes its action number to a SubmitClickListener. Rows that show a
 * value read the public fields back through lambdas kept in rows, and updateViews rewrites their
 * text, so it must run after any field changes. A picked file is copied into the cache on an IO
 * coroutine. Then filePath and fileUri are set on the main thread, and onDestroy deletes that
 * copy.
 */
package com.at.ui.submit

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.playback.tasks.ErrorReporter
import app.submit.SubmitClickListener
import app.ui.listeners.BaseActivity
import atradio.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The "submit your music" form: the audio file, the artist's and the recording's details, and the
 * agreements. Each row opens its editor (SubmitClickListener); Send mails the whole submission.
 */
class SubmitActivity : BaseActivity() {
    /**
     * The text fields start empty; a blank value makes its row show the label alone.
     */
    var links = ""
    var labels = ""
    var bpm = ""
    var lyrics = ""
    var questionsComments = ""
    var firstName = ""
    var lastName = ""
    var artistName = ""
    var recordingTitle = ""
    var genre = ""
    var subGenre = ""
    var mood = ""
    var description = ""

    /** The picked file: its copy in the cache (checked for size and format) and its uri (attached). */
    var filePath = ""
    /**
     * Stays null until a pick finishes copying; it is set together with filePath.
     */
    var fileUri: Uri? = null
    var skipValidation = false

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. A result without a data uri is ignored.
     */
    val filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.let { pick(it) }
    }

    /** The rows that show a value: the text of each, its label and its value. */
    private val rows = ArrayList<Triple<TextView, Int, () -> String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.submit_music)
        val form = LinearLayout(this)
        form.orientation = LinearLayout.VERTICAL
        form.setPadding(PADDING, PADDING, PADDING, PADDING)
        // Rows appear in call order, not in action-number order. This row shows the file name
        // only: "/cache/song.mp3" shows "song.mp3", and an empty filePath gives an empty name, so
        // only the label shows.
        row(form, R.string.select_file, 0) { File(filePath).name }
        row(form, R.string.first_name_description, 9) { firstName }
        row(form, R.string.last_name_description, 10) { lastName }
        row(form, R.string.artist_name_c_music, 11) { artistName }
        row(form, R.string.recording_title_description, 12) { recordingTitle }
        row(form, R.string.recording_genre, 13) { genre }
        row(form, R.string.sub_genre_description, 14) { subGenre }
        row(form, R.string.mood_description, 15) { mood }
        row(form, R.string.description, 16) { description }
        row(form, R.string.recording_links, 17) { links }
        row(form, R.string.track_under_labels, 1) { labels }
        row(form, R.string.bpm_description, 2) { bpm }
        row(form, R.string.lyrics, 3) { lyrics }
        row(form, R.string.questions_comments, 7) { questionsComments }
        // Each checkbox gets its fixed resource id, so it can be looked up by id. Its checked
        // state is not copied into any field here.
        for ((id, text) in CHECKBOXES) {
            form.addView(CheckBox(this).apply {
                this.id = id
                setText(text)
            })
        }
        // A null value keeps these rows out of rows, so updateViews never changes their label;
        // they only react to taps.
        row(form, R.string.play_submit_terms_of_service, 4, null)
        row(form, R.string.play_submit_privacy_policy, 5, null)
        row(form, R.string.play_submit_terms_of_use, 6, null)
        row(form, R.string.submit_music, 8, null)
        setContentView(ScrollView(this).apply { addView(form) })
        // First fill, so rows that already hold values show them at once.
        updateViews()
    }

    private fun row(form: LinearLayout, label: Int, action: Int, value: (() -> String)?) {
        val view = TextView(this)
        view.setText(label)
        view.setPadding(0, PADDING, 0, PADDING)
        view.setOnClickListener(SubmitClickListener(this, action))
        form.addView(view)
        // Only rows with a value lambda are tracked for updateViews.
        if (value != null) rows.add(Triple(view, label, value))
    }

    /** Shows each field's value after its label. */
    fun updateViews() {
        for ((view, label, value) in rows) {
            val text = value()
            // For example, genre "Rock" shows "<label>: Rock", while "  " shows the label alone.
            view.text = if (text.isBlank()) getString(label) else getString(label) + ": " + text
        }
    }

    /** Copies the picked file into the cache under its own name, so its size and type can be checked. */
    private fun pick(uri: Uri) {
        // The query and the copy block, so they run on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The name is the provider's display name, else the uri's last path segment, else
                // "submission".
                val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "submission"
                // File(name).name drops any directory part, so "a/b.mp3" becomes cacheDir/b.mp3. A
                // later file with the same name overwrites it.
                val copy = File(cacheDir, File(name).name)
                contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
                // The fields and views are only touched on the main thread, after the copy is
                // complete.
                withContext(Dispatchers.Main) {
                    filePath = copy.path
                    fileUri = uri
                    updateViews()
                }
            } catch (e: Exception) {
                // On any failure the earlier filePath and fileUri stay as they were.
                ErrorReporter.reportError(e, false)
            }
        }
    }

    override fun onDestroy() {
        // Only the cached copy is deleted; the picked uri's source is left alone.
        if (filePath.isNotEmpty()) File(filePath).delete()
        super.onDestroy()
    }

    companion object {
        /**
         * In pixels; it pads all four sides of the form and the top and bottom of each row.
         */
        private const val PADDING = 32
        /**
         * Pairs of view id and label text, in the order the checkboxes appear between the value
         * rows and the link rows.
         */
        private val CHECKBOXES = listOf(
            R.id.sm_original_checkbox to R.string.play_submit_original,
            R.id.sm_explicit_checkbox to R.string.play_submit_explicit,
            R.id.sm_mastered_checkbox to R.string.play_submit_mastered,
            R.id.sm_agree_to_post_on_youtube_atplayer_channel_checkbox to R.string.play_submit_post_on_channel,
            R.id.sm_agree_to_downloadable_checkbox to R.string.play_submit_downloadable,
            R.id.sm_agree_to_terms_checkbox to R.string.play_submit_agree_to_terms,
            R.id.sm_have_rights_to_submit_checkbox to R.string.play_submit_have_rights,
        )
    }
}
