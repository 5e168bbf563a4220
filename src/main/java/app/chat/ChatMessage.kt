/*
 * Base chat row; SendMessageCoroutine appends streamed chunks to the mutable text.
 */
package app.chat

abstract class ChatMessage(
    val rowId: Long,
    var text: String,
    val timestamp: Long
)
