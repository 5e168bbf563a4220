package download

import android.content.Context
import app.ui.listeners.ToastUtils

/** The app's pages on social networks. */
object SocialLinks {
    private const val FACEBOOK_PAGE = "https://www.facebook.com/exampleplayer"

    /** The app's Facebook page, in the Facebook app or a browser. */
    fun openFacebookPage(context: Context) = ToastUtils.openUrl(context, FACEBOOK_PAGE, isWebUrl = true)
}
