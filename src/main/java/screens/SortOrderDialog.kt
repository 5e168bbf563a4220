package screens

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.ui.listeners.ToastUtils
import atradio.app.R

/**
 * Asks in which order the local tracks are listed: A to Z (1), Z to A (2), newest (7) or oldest
 * (8) first. [current] is checked; the order picked goes to [onChosen].
 */
class SortOrderDialog(private val current: Int, private val onChosen: (Int) -> Unit) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val labels = listOf(R.string.a_to_z_c_sort_order, R.string.z_to_a_c_sort_order, R.string.newest_c_items_sort, R.string.oldest_c_items_sort)
        return AlertDialog.Builder(requireContext(), ToastUtils.dialogTheme).setTitle(R.string.sort_c_files)
            .setSingleChoiceItems(labels.map(::getString).toTypedArray(), ORDERS.indexOf(current)) { dialog, which ->
                onChosen(ORDERS[which])
                dialog.dismiss()
            }.create()
    }

    private companion object {
        val ORDERS = intArrayOf(1, 2, 7, 8)
    }
}
