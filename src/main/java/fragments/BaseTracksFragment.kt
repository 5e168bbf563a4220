package fragments

import android.os.Bundle
import android.view.View
import com.at.components.options.Options
import localpages.LocalPageFragment

/**
 * An offline-tab page that lists the local tracks; [listMode] is the page it is (0 sorted, 1 as
 * the device lists them), which the tab opens on next time.
 */
abstract class BaseTracksFragment : LocalPageFragment() {
    var listMode = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Options.localPageIndex = listMode
    }
}
