/*
 * Sets value directly, so callers must already be on the main thread.
 */
package app.chat

import androidx.lifecycle.MutableLiveData

suspend fun MutableLiveData<List<ChatMessage>>.postMessages(list: List<ChatMessage>) {
    this.value = list
}
