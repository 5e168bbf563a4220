package youtubeplaylist

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.MainActivity
import com.at.components.options.Options

/**
 * Asks before the user's YouTube playlists are read with their Google account. Agreeing records
 * the consent in Options and goes on with the import.
 */
class YoutubeImportConsentDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext(), ToastUtils.dialogTheme)
            .setTitle(R.string.import_youtube_playlists)
            .setMessage(R.string.youtube_import_consent)
            .setPositiveButton(R.string.ok) { _, _ ->
                Options.youTubeImportConsentPresented = true
                (activity as? MainActivity)?.importYoutubePlaylists()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
}
