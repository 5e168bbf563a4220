package rating

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.components.options.Options

/**
 * Asks the user to rate the app in the store. Rating or declining ends the launch prompts;
 * "later" from a launch prompt ([fromMenu] false) puts the next one further off.
 */
class RateDialogFragment : DialogFragment() {
    /** Opened by the user from a menu rather than by the launch count. */
    var fromMenu = false

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext(), ToastUtils.dialogTheme)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                Options.noRatePrompt = true
                ToastUtils.openUrl(requireContext(), "market://details?id=" + requireContext().packageName)
            }
            .setNeutralButton(R.string.later) { _, _ -> if (!fromMenu) Options.executionCountFactor++ }
            .setNegativeButton(R.string.no_thanks) { _, _ -> Options.noRatePrompt = true }
            .create()
}
