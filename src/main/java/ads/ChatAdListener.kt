package ads

/** Hears how the chat's rewarded ad loads and shows it once loaded: app.chat.RewardedAdCallback. */
typealias ChatAdListener = app.chat.RewardedAdCallback
