package sharing

import com.at.BaseApplication

object Links {
    /** The app's store page, found by its package name. */
    val appLink = lazy { "https://play.google.com/store/apps/details?id=" + BaseApplication.appContext!!.packageName }
}
