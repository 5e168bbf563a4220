/*
 * Immutable value holding a model name, input text, a Message list and a stream flag.
 */
package com.at.ui.chat

data class Completion(
    val model: String,
    val input: String,
    val messages: List<Message>,
    val stream: Boolean,
)
