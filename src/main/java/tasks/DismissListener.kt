package tasks

import android.content.DialogInterface

/** A dialog button that only closes the dialog. */
class DismissListener(kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
