package util

import app.download.ApiUrls

/** Settings of the outside services, read from the app's settings. */
object AppConfig {
    /** The id of the app at the push-notification service. */
    val pushAppId = ApiUrls.Setting { ApiUrls.setting("push_app_id") }
}
