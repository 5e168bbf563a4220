package viewcompat

import android.content.ClipData
import android.view.ContentInfo
import android.view.View
import android.view.WindowInsetsController
import androidx.core.view.ViewCompat

/** Content passed into a view (paste, drop, keyboard input): where from, flags and the clip. */
interface ContentSource {
    fun getSource(): Int
    fun getFlags(): Int
    fun getClip(): ClipData
    fun getContentInfo(): ContentInfo
}

/** The insets controller of a view's window from API 30 on. */
class InsetsControllerApi30(@JvmField var view: View?) {
    @JvmField
    var controller: WindowInsetsController? = view?.windowInsetsController
}

/** The insets controller below API 30, which works on the view itself. */
class InsetsControllerLegacy(@JvmField val view: View)

object ViewFits {
    fun fitsSystemWindows(view: View) = ViewCompat.getFitsSystemWindows(view)
}
