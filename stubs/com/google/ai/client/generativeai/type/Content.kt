// Stand-in for the Gemini SDK's message types (com.google.ai.client.generativeai.type, not served):
// a message is a role and its text parts; a streamed reply chunk carries its text.
package com.google.ai.client.generativeai.type

class Content(val role: String?, val parts: List<String>) {
    class Builder {
        var role: String? = "user"
        private val parts = ArrayList<String>()

        fun text(text: String) = apply { parts.add(text) }
        fun build() = Content(role, parts)
    }
}

fun content(role: String? = "user", init: Content.Builder.() -> Unit) = Content.Builder().apply(init).apply { this.role = role }.build()

class GenerateContentResponse(val text: String?)
