package com.at.ui.chat

import androidx.compose.ui.platform.o0_2
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import atradio.app.R

import base.AppUtils

import app.chat.AssistantMessage
import app.chat.ChatMessage
import chat.ChatRepository
import app.chat.ModelType

import app.playback.tasks.PermissionFlags

class ChatViewModel(
    val repository: ChatRepository,
    val appUtils: AppUtils,
    resourceHolder: o0_2,
) : ViewModel() {
    var modelType = ModelType.GEMINI
    val messages: MutableLiveData<MutableList<ChatMessage>>

    init {
        // A non-empty initialPrompt replaces the greeting. Otherwise one of six intro strings is
        // picked at random each time the model is created.
        val intro = ChatActivity.Companion.initialPrompt.ifEmpty {
            arrayOf(
                R.string.intro_1,
                R.string.intro_2,
                R.string.intro_3,
                R.string.intro_4,
                R.string.intro_5,
                R.string.intro_6,
            )
                .random()
                .let { resourceHolder.a.getString(it) }
        }

        val isDebug: Boolean = PermissionFlags.debug
        // The conversation always starts with exactly one AssistantMessage holding the intro.
        messages = MutableLiveData(mutableListOf<ChatMessage>(AssistantMessage(intro, 3)))
    }
}
