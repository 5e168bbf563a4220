package app.chat

import androidx.lifecycle.MutableLiveData

/**
 * Posts the list to [messagesLiveData] unchanged, exactly as RestoreMessagesCoroutine does.
 */
suspend fun RefreshMessagesCoroutine(messagesLiveData: MutableLiveData<List<ChatMessage>>, messages: List<ChatMessage>) {
    messagesLiveData.postValue(messages)
}
