package app.chat

import androidx.lifecycle.MutableLiveData

/**
 * Hands the list to viewModel.j unchanged, exactly as RestoreMessagesCoroutine does.
 */
suspend fun RefreshMessagesCoroutine(viewModel: MutableLiveData<List<ChatMessage>>, messages: List<ChatMessage>) {
    viewModel.postValue(messages)
}
