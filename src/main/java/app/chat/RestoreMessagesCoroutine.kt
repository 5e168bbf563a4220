package app.chat

import androidx.lifecycle.MutableLiveData

/**
 * Posts the list to [messagesLiveData] unchanged, exactly as RefreshMessagesCoroutine does.
 */
suspend fun RestoreMessagesCoroutine(messagesLiveData: MutableLiveData<List<ChatMessage>>, messages: List<ChatMessage>) {
    messagesLiveData.postValue(messages)
}
