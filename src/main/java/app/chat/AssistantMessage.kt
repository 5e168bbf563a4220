/*
 * Chat message for a reply, defaulting to row id -1, the current time and empty text.
 */
package app.chat

import app.util.TimeUtils

class AssistantMessage(
    rowId: Long = -1L,
    timestamp: Long = TimeUtils.currentMillis(),
    message: String = "",
) : ChatMessage(
    rowId = rowId,
    timestamp = timestamp,
    text = message
)
