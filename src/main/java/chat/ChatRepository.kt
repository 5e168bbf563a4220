package chat

/** Where the chat view model gets its fallback model's service from: app.chat.ChatServiceHolder. */
typealias ChatRepository = app.chat.ChatServiceHolder
