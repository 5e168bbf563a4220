package app.chat

import androidx.lifecycle.MutableLiveData as l0_2

/**
 * Hands the list to viewModel.j unchanged, exactly as RefreshMessagesCoroutine does.
 */
suspend fun RestoreMessagesCoroutine(viewModel: l0_2<List<ChatMessage>>, messages: List<ChatMessage>) {
    viewModel.postValue(messages)
}
