package app.permissions

import android.net.Uri
import app.share.IntentRouter

/** Once storage may be read, imports and plays the shared file [uri] (request [action] 20). */
@Suppress("UNUSED_PARAMETER")
class PermissionCallback(action: Int, private val uri: Uri, activity: android.app.Activity) : () -> Unit {
    override fun invoke() {
        IntentRouter.pendingUri = uri
        IntentRouter.routeIntent()
    }
}
