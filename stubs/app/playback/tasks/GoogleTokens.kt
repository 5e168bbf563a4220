// Stand-in for Google's OAuth token service (GoogleAuthUtil.getToken), which needs Play services
// and a Google account on the device: the token is the setting "google_token"; without one the
// account is refused, as Google refuses an account it does not know.
package app.playback.tasks

import android.accounts.Account
import android.content.Context
import app.download.ApiUrls
import com.google.android.gms.auth.GoogleAuthException

object GoogleTokens {
    fun getToken(context: Context, account: Account, scope: String): String =
        ApiUrls.setting("google_token").ifEmpty { throw GoogleAuthException("No token for ${account.name} ($scope)") }

    /** Forgets [token] (GoogleAuthUtil.clearToken): the setting holding it is cleared. */
    fun clearToken(context: Context, token: String) {
        val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        if (settings.getString("google_token", null) == token) settings.edit().remove("google_token").apply()
    }
}
