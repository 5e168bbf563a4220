package app.playback.tasks

import app.download.ApiUrls

object FeatureFlags {
    /** The optional features are on: the setting "features_enabled" is "true". */
    val enabled get() = ApiUrls.setting("features_enabled") == "true"
}
