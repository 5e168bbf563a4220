/*
 * Returns a Content builder block that adds the message's text as one text part.
 */
package app.chat

import com.google.ai.client.generativeai.type.Content

fun ReplyTextBuilder(it: ChatMessage): Content.Builder.() -> Unit = {
    text(it.text)
}
