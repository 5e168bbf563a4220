// Stand-in for the step of OneSignal's in-app messages (com.onesignal:in-app-messages) that
// answers the dialog shown when a message asks for several permissions: OK runs the message's
// prompts again, one after another. The SDK keeps that step and its prompt classes internal, so
// here each prompt is a suspend () -> Unit, run in the handler's scope.
package com.onesignal.inAppMessages.internal

import android.content.DialogInterface
import com.onesignal.inAppMessages.IInAppMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class InAppMessagePromptHandler(private val scope: CoroutineScope) {
    companion object {
        @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
        fun onPromptDialogClick(handler: InAppMessagePromptHandler, message: IInAppMessage, prompts: List<*>, dialog: DialogInterface?, which: Int) {
            if (which != DialogInterface.BUTTON_POSITIVE) return
            handler.scope.launch { prompts.forEach { (it as suspend () -> Unit)() } }
        }
    }
}
