/*
 * Immutable value wrapping one content string, which may be null.
 */
package com.at.ui.chat

data class Delta(
    val content: String?,
)
