package app.chat

/**
 * A suggested question shown in the chat; tapping it sends its text as the user's message.
 */
class QuestionMessage(
    rowId: Long,
    message: String,
    timestamp: Long,
) : ChatMessage(
    rowId = rowId,
    text = message,
    timestamp = timestamp
)
