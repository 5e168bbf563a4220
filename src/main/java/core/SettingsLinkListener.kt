package core

import android.view.View
import app.ui.listeners.ToastUtils
import sharing.Links

/** Links of the settings screen that need no screen state; [kind] 3, the about row, opens the app's store page. */
class SettingsLinkListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 3) ToastUtils.openUrl(v.context, Links.appLink.value)
    }
}
