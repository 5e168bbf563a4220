package feed

import android.view.View
import atradio.app.R
import com.at.BaseApplication

/** The search panel over the main screen. */
object SearchOverlay {
    val isOpen get() = BaseApplication.mainActivity?.findViewById<View>(R.id.sp_search_panel)?.visibility == View.VISIBLE
}
