/*
 * Shows search items in an alert dialog, optionally under a text field that filters them; a tap
 * hands the row's item to the callback and then dismisses the dialog.
 */
package dialogs

import android.app.AlertDialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import app.ui.listeners.ToastUtils
import picker.SearchItem

object PickerDialogs {
    /** A dialog listing [items] under [title], with a search field hinted [hint] when [searchable]; a tap gives the row to [onPick]. */
    fun pickList(items: List<SearchItem>, title: String, hint: String, searchable: Boolean, onPick: (SearchItem) -> Unit): DialogFragment =
        ListPicker(items, title, hint, searchable, onPick)

    class ListPicker(
        private val items: List<SearchItem>,
        private val title: String,
        private val hint: String,
        private val searchable: Boolean,
        private val onPick: (SearchItem) -> Unit,
    ) : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
            val context = requireContext()
            // The adapter gets its own mutable copy of the items, so filtering never changes the
            // caller's list.
            val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items.toMutableList())
            val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            if (searchable) {
                layout.addView(EditText(context).apply {
                    hint = this@ListPicker.hint
                    // Each edit refilters with the field's text; ArrayAdapter's filter keeps rows
                    // whose toString, or a word in it, starts with that text, ignoring case.
                    doAfterTextChanged { adapter.filter.filter(it) }
                })
            }
            layout.addView(ListView(context).apply {
                this.adapter = adapter
                setOnItemClickListener { _, _, position, _ ->
                    adapter.getItem(position)?.let(onPick)
                    dismiss()
                }
            })
            return AlertDialog.Builder(context, ToastUtils.dialogTheme).setTitle(title).setView(layout).create()
        }
    }
}
