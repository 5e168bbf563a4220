package com.at

import android.content.Intent
import atradio.app.R
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.at.ScreenViews.waitUntil

/**
 * J40: the "FCM id" item shares the device's FCM token. In a class of its own: FCM reads its token
 * store through the one it opened at the process's first start, so the token is put there in that start.
 */
@RunWith(RobolectricTestRunner::class)
class FcmIdJobsTest {
    @After
    fun end() = AppLauncher.close()

    @Test
    fun fcmIdItemSharesToken() {
        val main = AppLauncher.launch()
        // The token Play services gave FCM at an earlier start (there are none here), kept where FCM keeps it
        val app = FirebaseApp.getInstance()
        val ctx = RuntimeEnvironment.getApplication()
        val version = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
        app.applicationContext.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|${app.options.gcmSenderId}|*",
            org.json.JSONObject().put("token", "fcm-token-1").put("appVersion", "$version").put("timestamp", System.currentTimeMillis()).toString()).commit()
        shadowOf(main).clickMenuItem(R.id.mm_fcm_id)
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        assertEquals("fcm-token-1", shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
