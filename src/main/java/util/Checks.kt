package util

import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import app.download.PermissionUtils
import android.Manifest
import android.os.Build

object Checks {
    /** Whether the user turned picture-in-picture off for the app in the system settings. */
    fun isPipBlocked(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager? ?: return false
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.packageName) != AppOpsManager.MODE_ALLOWED
    }

    /** Whether the user's music and videos may be read, so the local library can be loaded. */
    fun canReadMedia(context: Context) = PermissionUtils.hasPermissions(
        context,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
    )
}
