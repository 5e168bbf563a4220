/*
 * Collects a music-submission form on SubmitActivity and sends it as an email with the chosen
 * audio file attached. Each SubmitClickListener is bound to one action code, and onClick routes
 * that code to a file picker, a link opener, a text-editing dialog or send. Each dialog gets a
 * SubmitFieldSetter whose index picks the activity field to overwrite, so edited text ends up in
 * activity state and updateViews refreshes the screen. send reads those fields and several
 * checkboxes, validates them unless skipValidation is set, and builds the email around the
 * activity's fileUri.
 */
package app.submit

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import app.download.OFFICIAL_EMAIL_ADDRESS
import app.download.TERMS_OF_SERVICE
import app.download.TERMS_OF_USE
import app.download.baseUrl
import app.download.isAudioFormat
import app.util.AppUtils.editTextDescriptionDialog
import app.util.AppUtils.editTextLocalizedDescriptionDialog
import app.util.AppUtils.getOSLocalizedContext
import app.util.AppUtils.openPrivacyPolicy
import app.util.AppUtils.openUrl
import app.util.AppUtils.showTextToast
import app.util.AppUtils.showToast
import atradio.app.R
import com.at.BaseApplication
import com.at.ui.submit.SubmitActivity
import java.io.File
import java.util.Locale

/**
 * One instance is made per clickable view, and its action code stays fixed for its lifetime, so
 * this one class serves every control on the form.
 */
class SubmitClickListener(
    val activity: SubmitActivity,
    val action: Int,
) : View.OnClickListener {
    /**
     * The view argument is ignored and only action decides the branch. Codes 0 to 16 are listed;
     * 17, or any other value, falls to the links editor in the else branch.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> openFilePicker()
            1 -> editUnderLabelDescription()
            2 -> editBpmDescription()
            3 -> editLyricsDescription()
            4 -> openTerms()
            5 -> openPrivacy()
            6 -> openTermsOfUse()
            7 -> editQuestionsOrComments()
            8 -> send()
            9 -> editFirstNameDescription()
            10 -> editLastNameDescription()
            11 -> editArtistName()
            12 -> editRecordingTitle()
            13 -> editRecordingGenre()
            14 -> editRecordingSubGenre()
            15 -> editRecordingMoodDescription()
            16 -> editDescription()
            else ->
                editRecordingLinksDescription()
        }
    }

    /**
     * The setter index is not the action code. Action 1 edits labels through setter index 1, but
     * action 16 uses setter 12, which SubmitFieldSetter handles in its else branch. Keep both
     * mappings in step when adding a field. The field's current text is passed so the dialog opens
     * with it, and 0 and 1000 are the minimum and maximum character counts.
     */
    private fun editUnderLabelDescription() =
        editTextDescriptionDialog(
            activity,
            R.string.track_under_labels,
            R.string.ok,
            SubmitFieldSetter(activity, 1),
            2,
            activity.labels,
            0,
            1000,
        )

    private fun editBpmDescription() =
        editTextDescriptionDialog(
            activity, R.string.bpm_description, R.string.ok,
            SubmitFieldSetter(activity, 2),
            1,
            activity.bpm, minCharactersCount = 0, maxCharactersCount = 80,
        )

    private fun editLyricsDescription() =
        editTextDescriptionDialog(
            activity, R.string.lyrics, R.string.ok,
            SubmitFieldSetter(activity, 3),
            10,
            activity.lyrics, minCharactersCount = 0, maxCharactersCount = 8000,
        )

    private fun openTerms() = openUrl(activity, TERMS_OF_SERVICE.value, true)

    private fun openPrivacy() = openPrivacyPolicy(activity)

    private fun openTermsOfUse() = openUrl(activity, TERMS_OF_USE.value, true)

    private fun editQuestionsOrComments() =
        editTextDescriptionDialog(
            activity,
            R.string.questions_comments,
            R.string.ok,
            SubmitFieldSetter(activity, 4),
            4,
            activity.questionsComments,
            minCharactersCount = 0,
            maxCharactersCount = 500,
        )

    /**
     * Names, artist and title need at least 2 characters in the dialog. send only rejects a blank
     * first name, last name or title, and does not check artist name at all.
     */
    private fun editFirstNameDescription() =
        editTextDescriptionDialog(
            activity, R.string.first_name_description, R.string.ok,
            SubmitFieldSetter(activity, 5),
            1,
            activity.firstName, minCharactersCount = 2, maxCharactersCount = 80,
        )

    private fun editLastNameDescription() =
        editTextDescriptionDialog(
            activity, R.string.last_name_description, R.string.ok,
            SubmitFieldSetter(activity, 6),
            1,
            activity.lastName, minCharactersCount = 2, maxCharactersCount = 80,
        )

    private fun editArtistName() =
        editTextDescriptionDialog(
            activity, R.string.artist_name_c_music, R.string.ok,
            SubmitFieldSetter(activity, 7),
            1,
            activity.artistName, minCharactersCount = 2, maxCharactersCount = 80,
        )

    private fun editRecordingTitle() =
        editTextDescriptionDialog(
            activity, R.string.recording_title_description, R.string.ok,
            SubmitFieldSetter(activity, 8),
            1,
            activity.recordingTitle, minCharactersCount = 2, maxCharactersCount = 160,
        )

    /**
     * Genre and sub-genre use the localized dialog with a context that getOSLocalizedContext
     * builds from the application context, not from the activity. Genre needs at least one
     * character, while sub-genre may stay empty.
     */
    private fun editRecordingGenre() =
        editTextLocalizedDescriptionDialog(
            activity, R.string.recording_genre, R.string.ok,
            SubmitFieldSetter(activity, 9),
            1,
            activity.genre, minCharactersCount = 1, maxCharactersCount = 80,
            context = getOSLocalizedContext(BaseApplication.appContext),
        )

    private fun editRecordingSubGenre() =
        editTextLocalizedDescriptionDialog(
            activity, R.string.sub_genre_description, R.string.ok,
            SubmitFieldSetter(activity, 10),
            1,
            activity.subGenre, minCharactersCount = 0, maxCharactersCount = 80,
            context = getOSLocalizedContext(BaseApplication.appContext),
        )

    private fun editRecordingMoodDescription() =
        editTextDescriptionDialog(
            activity, R.string.mood_description, R.string.ok,
            SubmitFieldSetter(activity, 11),
            1,
            activity.mood, minCharactersCount = 0, maxCharactersCount = 80,
        )

    /**
     * The dialog requires 30 to 4000 characters, but send only rejects a blank description.
     */
    private fun editDescription() =
        editTextDescriptionDialog(
            activity, R.string.description, R.string.ok,
            SubmitFieldSetter(activity, 12),
            4, activity.description,
            minCharactersCount = 30, maxCharactersCount = 4_000,
        )

    /**
     * Links need at least 15 characters in this dialog, and send applies its own separate link
     * check.
     */
    private fun editRecordingLinksDescription() =
        editTextDescriptionDialog(
            activity, R.string.recording_links, R.string.ok,
            SubmitFieldSetter(activity, 0),
            4, activity.links,
            minCharactersCount = 15, maxCharactersCount = 4_000,
        )

    /**
     * Any MIME type is accepted, so non-audio files can be picked; send filters by extension
     * later. The result goes to the activity's filePickerLauncher, where filePath and fileUri are
     * expected to be set.
     */
    private fun openFilePicker() {
        val intent =
            Intent()
                .setType("*/*")
                .setAction(Intent.ACTION_GET_CONTENT)
        val chooser = Intent.createChooser(intent, activity.getString(R.string.select_file))
        activity.filePickerLauncher.launch(chooser)
    }

    private fun send() {
        // Nothing happens once the activity is finishing or destroyed, because the toasts, view
        // lookups and startActivity below all use it.
        if (activity.isDestroyed || activity.isFinishing) return

        // Checks run in a fixed order and stop at the first failure, so each attempt shows one
        // toast. With skipValidation set, all of them are bypassed.
        if (!activity.skipValidation) {

            // Check the chosen file
            if (activity.filePath.isBlank()) {
                showToast(R.string.please_choose_your_file)
                return
            }
            val file = File(activity.filePath)
            // Integer division rounds down to whole megabytes, so 27,262,975 bytes gives 25 and
            // passes, while 27,262,976 bytes gives 26 and is rejected. A file that does not exist
            // has length 0 and passes this step.
            val sizeInMb = file.length() / (1024 * 1024)
            if (sizeInMb > 25) {
                showToast(R.string.submit_validation_file_size_exceeds_limit)
                return
            }
            val fileName = activity.filePath
            // Only the path string is inspected, lowercased with the default locale and passed to
            // isAudioFormat; the file content is not read.
            if (!fileName.lowercase(Locale.getDefault()).isAudioFormat()) {
                showToast(R.string.submit_validation_file_not_audio_format)
                return
            }

            // Check the form fields
            if (activity.firstName.isBlank()) {
                showToast(R.string.submit_validation_enter_first_name)
                return
            }
            if (activity.lastName.isBlank()) {
                showToast(R.string.submit_validation_enter_last_name)
                return
            }
            if (activity.recordingTitle.isBlank()) {
                showToast(R.string.submit_validation_enter_recording_title)
                return
            }
            if (activity.description.isBlank()) {
                showToast(R.string.submit_validation_enter_description)
                return
            }
            if (activity.genre.isBlank()) {
                showToast(R.string.submit_validation_enter_genre)
                return
            }
            // The link text must have at least 11 characters, contain a slash and contain one of
            // four lowercase site names. contains is case-sensitive, so "YouTube.com/abc" fails
            // while "youtube.com/abc" (15 characters) passes.
            if (activity.links.isBlank() || activity.links.length < 11 ||
                !activity.links.contains("/") ||
                !(
                    activity.links.contains("youtube") ||
                        activity.links.contains("soundcloud") ||
                        activity.links.contains("spotify") ||
                        activity.links.contains("instagram")
                )
            ) {
                showToast(R.string.submit_validation_recording_links)
                return
            }
            // The terms box and the rights box must both be ticked, and each is looked up again by
            // ID here.
            if (!activity
                    .findViewById<CheckBox>(R.id.sm_agree_to_terms_checkbox)
                    .isChecked
            ) {
                showToast(R.string.submit_validation_agree_to_terms)
                return
            }
            if (!activity
                    .findViewById<CheckBox>(R.id.sm_have_rights_to_submit_checkbox)
                    .isChecked
            ) {
                showToast(R.string.submit_validation_have_rights)
                return
            }
            // At least one of the two distribution boxes, YouTube posting or downloadable, must be
            // ticked; both is also fine.
            if (!activity
                    .findViewById<CheckBox>(R.id.sm_agree_to_post_on_youtube_atplayer_channel_checkbox)
                    .isChecked &&
                !activity
                    .findViewById<CheckBox>(R.id.sm_agree_to_downloadable_checkbox)
                    .isChecked
            ) {
                showToast(R.string.submit_validation_check_either_youtube_or_downloadable)
                return
            }
        }

        // The email is built from fileUri, not filePath. If fileUri is null, send ends without any
        // message, even after validation passed.
        activity.fileUri?.let {
            val firstName = activity.firstName
            val lastName = activity.lastName
            val artistName = activity.artistName
            val recordingTitle = activity.recordingTitle

            val genre = activity.genre
            val description = activity.description
            val recordingLinks = activity.links

            val agreeToPostOnYouTube =
                activity
                    .findViewById<CheckBox>(R.id.sm_agree_to_post_on_youtube_atplayer_channel_checkbox)
                    .isChecked
            val agreeToDownload =
                activity
                    .findViewById<CheckBox>(R.id.sm_agree_to_downloadable_checkbox)
                    .isChecked

            val subGenre = activity.subGenre
            val moodDescription = activity.mood
            val questionsOrCommentsDescription = activity.questionsComments
            val trackUnderLabelDescription = activity.labels

            val lyricsDescription = activity.lyrics

            // Checkbox states become "YES"/"NO" strings below because the email body is plain
            // text.
            val checkedIsMasteredChkBox =
                activity
                    .findViewById<CheckBox>(R.id.sm_mastered_checkbox)
                    .isChecked
            val checkedExplicitChkBox =
                activity
                    .findViewById<CheckBox>(R.id.sm_explicit_checkbox)
                    .isChecked
            val isOriginalChkBox =
                activity
                    .findViewById<CheckBox>(R.id.sm_original_checkbox)
                    .isChecked
            // A track that is not marked as original counts as a cover
            val coverDescription = if (!isOriginalChkBox) "YES" else "NO"

            val explicitDescription = if (checkedExplicitChkBox) "YES" else "NO"

            val masteredDescription = if (checkedIsMasteredChkBox) "YES" else "NO"

            val bpmDescription = activity.bpm

            val agreeToPostOnYouTubeDescription = if (agreeToPostOnYouTube) "YES" else "NO"

            val download = if (agreeToDownload) "YES" else "NO"
            // policyLink and termsOfUseLink both come from baseUrl(). The page paths are appended
            // inside the text.
            val termsLink = TERMS_OF_SERVICE.value
            val policyLink = baseUrl()
            val termsOfUseLink = baseUrl()

            // Optional fields are inserted as they are, so an unset one shows empty text after its
            // label. trimIndent drops the blank first and last lines of the literal.
            val text =
                """
Please add my music in the attached file to the application ATPlayer.

* First name: $firstName
* Last name: $lastName
* Artist name, if different than your legal name: $artistName
* Recording title: $recordingTitle
* Song genre: $genre
* Sub-genre: $subGenre
* Mood: $moodDescription
* Song description: $description
* Song links: $recordingLinks
* Cover: $coverDescription
* Explicit content: $explicitDescription
* Is your track mastered: $masteredDescription
* Is your track under label: $trackUnderLabelDescription

* Post my recording on ATPlayer YouTube channel: $agreeToPostOnYouTubeDescription
* Make my recording downloadable in the ATPlayer app and its social profiles: $download  

* I acknowledge that I have read, and do hereby accept Artist Upload
Terms of Use ($termsLink), Privacy Policy
($policyLink/privacy-policy.html), Terms of Use
($termsOfUseLink/terms-of-use.html): YES

* I hereby affirm and warrant that I am the sole copyright owner or have obtained the necessary rights, licenses, and permissions needed to submit, distribute, and share this recording through ATPlayer. I further attest that this submission does not infringe upon the copyrights, trademarks, rights of privacy, publicity, or any other intellectual property or other rights of any person or entity: YES

Additional recording details:
* BPM: $bpmDescription
* Lyrics:
$lyricsDescription

Questions or comments: 
$questionsOrCommentsDescription
    """.trimIndent()
            // Gives read access on the picked uri to the one mail package targeted below before
            // that app starts, alongside the read flag set on the intent.
            activity.grantUriPermission("com.google.android.gm", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)

            val mimeType = activity.contentResolver.getType(it) ?: "*/*"

            // setPackage pins this intent to a single mail app. If that app cannot take it,
            // startActivity throws and the catch branch takes over; any exception, not only a
            // missing app, triggers this.
            val intent =
                Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(OFFICIAL_EMAIL_ADDRESS.value))
                    putExtra(Intent.EXTRA_SUBJECT, "Submit Request")
                    putExtra(Intent.EXTRA_TEXT, text)
                    putExtra(Intent.EXTRA_STREAM, it)
                    type = mimeType
                    setPackage("com.google.android.gm")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                val gmailNotInstalledString = activity.getString(R.string.gmail_app_not_installed)
                showTextToast(activity, gmailNotInstalledString)
                val emailIntent =
                    Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_STREAM, it)
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(OFFICIAL_EMAIL_ADDRESS.value))
                        putExtra(Intent.EXTRA_TEXT, text)
                        type = "*/*"
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.submit_music)))
            }
        }
    }
}
