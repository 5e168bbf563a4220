package app.playback.tasks

import android.content.DialogInterface
import rg.Block

/** The Cancel button of a confirm dialog: runs [action], if any. */
class DialogCancelListener(private val action: Block?, kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        action?.invoke()
    }
}
