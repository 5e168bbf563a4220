package search

import android.widget.EditText
import app.search.SearchController
import atradio.app.R
import com.at.BaseApplication

/** The search panel of the main screen: whether it is open and the text typed in it. */
object SearchState {
    val active get() = SearchController.currentSource != null
    val query: String
        get() = BaseApplication.mainActivity?.findViewById<EditText>(R.id.sp_search_text)?.text?.toString() ?: ""
}
