package folders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import app.browser.FolderBrowser
import atradio.app.R
import localpages.LocalPageFragment

/** The offline tab's folders page: the browser of the device's music folders in R.id.fpf_list_holder, which Back walks up. */
class FoldersPageFragment : LocalPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FrameLayout(inflater.context).apply { id = R.id.fpf_list_holder }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            val browser = FolderBrowser()
            browser.arguments = bundleOf("parameterFoldersType" to 0)
            childFragmentManager.beginTransaction().replace(R.id.fpf_list_holder, browser).commit()
        }
    }
}
