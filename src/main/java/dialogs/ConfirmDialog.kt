/*
 * Builds a themed alert with the given title and message; the positive button calls the action,
 * while the negative button has a null listener and only closes the dialog.
 */
package dialogs

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.ui.listeners.ToastUtils
import atradio.app.R

/** Asks the user to confirm [message]; OK runs [action]. */
class ConfirmDialog(private val title: String, private val message: String, private val action: () -> Unit) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext(), ToastUtils.dialogTheme).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> action() }
            .setNegativeButton(R.string.cancel, null)
            .create()
}
