package app.chat

import androidx.lifecycle.MutableLiveData

/**
 * Hands the list to viewModel.j unchanged, exactly as RefreshMessagesCoroutine does.
 */
suspend fun RestoreMessagesCoroutine(viewModel: MutableLiveData<List<ChatMessage>>, messages: List<ChatMessage>) {
    viewModel.postValue(messages)
}
