/*
 * Tells whether the device runs API level 23 (M) or later.
 */
package compat

import android.os.Build

object SdkVersions {
    fun isAtLeastMarshmallow() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
