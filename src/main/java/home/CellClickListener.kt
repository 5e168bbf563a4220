/*
 * Click handler whose fixed action code picks what a tap does: 0 shows a message, 1 opens a
 * section in the main activity, and any other value opens analytics on the main activity.
 */
package home

import analytics.Analytics
import android.view.View
import app.feed.MessageHelper
import com.at.BaseApplication

class CellClickListener(
    val owner: HomeHeaderAdapter,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                MessageHelper.showMessage()
            }

            1 -> {
                // When BaseApplication.mainActivity is null, the tap does nothing.
                BaseApplication.mainActivity?.openSection()
            }

            else -> {
                BaseApplication.mainActivity?.let { Analytics.open(it) }
            }
        }
    }
}
