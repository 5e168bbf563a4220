/*
 * Recolors the time picker's positive and negative button text to one fixed color, doing it from
 * the show callback so the buttons already exist.
 */
package app.download

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface

class DialogColorListener(val dialog: TimePickerDialog) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(-0xa8de)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(-0xa8de)
    }
}
