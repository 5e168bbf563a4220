/*
 * Chat message typed by the user, whose one-argument constructor uses row id -1 and the current
 * time.
 */
package app.chat

import java.util.Date

class HumanMessage(
    rowId: Long,
    message: String,
    timestamp: Long,
)
    : ChatMessage(
        rowId = rowId,
        text = message,
        timestamp = timestamp
) {
    constructor(message: String) : this(-1L, message, Date().time)
}
