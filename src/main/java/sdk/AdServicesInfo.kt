package sdk

import android.os.Build
import android.os.ext.SdkExtensions

object AdServicesInfo {
    /** The AdServices extension version of the device; 0 below API 30, which has none. */
    fun version(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES) else 0
}
