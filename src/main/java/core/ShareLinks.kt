package core

import app.download.ApiUrls

object ShareLinks {
    /** The app's page, put in what a user shares: the setting "share_link", else the base address. */
    val defaultLink get() = ApiUrls.setting("share_link", ApiUrls.refererUrl.value)
}
