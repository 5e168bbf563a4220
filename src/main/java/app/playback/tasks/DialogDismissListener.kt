package app.playback.tasks

import android.content.DialogInterface
import rg.Block

/** A confirm dialog closed in any way: runs [action], if any. */
class DialogDismissListener(private val action: Block?, kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        action?.invoke()
    }
}
