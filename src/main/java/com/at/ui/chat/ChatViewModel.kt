/*
 * Holds the message list that ChatActivity observes and starts it with one assistant greeting. The
 * greeting is ChatActivity.initialPrompt when that is non-empty, otherwise one of six intro
 * strings picked at random. The service holder, app utilities and provider are stored but not read
 * here.
 */
package com.at.ui.chat

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import atradio.app.R

import app.download.AppUtils

import app.chat.AssistantMessage
import app.chat.ChatMessage
import app.chat.ChatServiceHolder
import app.chat.ModelType

class ChatViewModel(
    val repository: ChatServiceHolder,
    val appUtils: AppUtils,
    resourceHolder: Context,
) : ViewModel() {
    var provider = ModelType.GEMINI
    val _messages: MutableLiveData<List<ChatMessage>>

    init {
        // The random pick happens once per view model instance, so a rotation keeps the same
        // greeting.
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
                .let { resourceHolder.getString(it) }
        }

        _messages = MutableLiveData(mutableListOf<ChatMessage>(AssistantMessage(message = intro)))
    }
}
