package app.playback.tasks

import android.accounts.Account
import com.at.MainActivity
import com.google.android.gms.auth.UserRecoverableAuthException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gets the access token to the YouTube playlists of the chosen Google account, which then shows
 * the menu entry that removes the access. When the user must allow the access first, Google's
 * screen for that is opened (result 25007).
 */
class LoadAccountTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val name = activity.accountName
        if (name.isNullOrBlank()) return
        val result: Any = withContext(Dispatchers.IO) {
            try {
                GoogleTokens.getToken(activity, Account(name, "com.google"), YOUTUBE_SCOPE)
            } catch (e: Exception) {
                e
            }
        }
        when (result) {
            is String -> {
                activity.authToken = result
                activity.invalidateOptionsMenu()
            }
            is UserRecoverableAuthException -> result.intent?.let { activity.startActivityForResult(it, 25007) }
            is Exception -> ErrorReporter.reportError(result, false)
        }
    }

    companion object {
        const val YOUTUBE_SCOPE = "oauth2:https://www.googleapis.com/auth/youtube.readonly"
    }
}
