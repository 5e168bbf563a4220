package config

import app.download.ApiUrls

/** The chat model's settings: its name and the role names of the two sides of a conversation. */
object ChatModelConfig {
    val modelName = ApiUrls.Setting { ApiUrls.setting("chat_model_name") }
    val userRole = ApiUrls.Setting { ApiUrls.setting("chat_user_role", "user") }
    val modelRole = ApiUrls.Setting { ApiUrls.setting("chat_model_role", "model") }
}
