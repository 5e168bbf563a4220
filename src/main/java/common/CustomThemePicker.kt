@file:Suppress("UNUSED_PARAMETER")

package common

import android.app.AlertDialog
import android.content.Context
import app.ui.listeners.ToastUtils
import atradio.app.R

/** Asks for the custom theme's image: OK runs [pick], which opens the image chooser. */
object CustomThemePicker {
    fun show(context: Context, pick: () -> Unit, mask: Int) {
        AlertDialog.Builder(context, ToastUtils.dialogTheme).setTitle(R.string.select_image)
            .setPositiveButton(R.string.ok) { _, _ -> pick() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
