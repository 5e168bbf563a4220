package actions

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.download.PermissionUtils
import com.at.BaseApplication

/**
 * Confirming the [rationale] of a permission the system no longer asks for: opens the app's
 * settings page, where it can be given, and forgets the denial of [requestCode].
 */
class RationaleCallback(private val rationale: PermissionUtils.Rationale, private val requestCode: Int) : () -> Unit {
    override fun invoke() {
        val activity = BaseApplication.mainActivity ?: return
        PermissionUtils.deniedRequestCodes.remove(requestCode)
        PermissionUtils.rationales.value.remove(requestCode, rationale)
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
