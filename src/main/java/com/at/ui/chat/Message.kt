/*
 * Immutable pair of a role string and a content string, compared by value.
 */
package com.at.ui.chat

data class Message(
    val role: String,
    val content: String,
)
