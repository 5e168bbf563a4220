/*
 * Sends one chat message from the chat screen. It first locks the send and voice controls, stops
 * speech, removes suggestion rows and shows a typing status. If the daily allowance is used up, it
 * shows an ad on the main dispatcher; otherwise the view model sends the text on the IO
 * dispatcher. It then restores the controls and, when text-to-speech is enabled, speaks the
 * adapter's first message.
 */
package app.chat

import android.view.View
import android.speech.tts.TextToSpeech
import atradio.app.R
import com.at.components.options.Options
import com.at.ui.chat.ChatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.billing.PurchaseManager
import app.util.TimeUtils
import app.service.ChatAnalytics

internal class ChatSendTask(
    private val activity: ChatActivity,
    private val message: ChatMessage,
) {
    suspend fun run() {
        activity.binding.sendButton.isEnabled = false
        activity.binding.voicePrompt.isEnabled = false
        activity.stopSpeech()
        if (Options.tts) {
            // A new TextToSpeech engine is created for each send, with the listener receiving its
            // initialisation.
            activity.tts = TextToSpeech(activity, TtsInitListener(activity))
        }
        activity.adapter?.apply {
            messages.removeAll(activity.suggestions)
            notifyDataSetChanged()
        }
        activity.binding.loadingIndicator.visibility = View.VISIBLE
        activity.binding.statusText.text =
            "${activity.getString(R.string.application_title)} ${activity.getString(R.string.typing_c_user_is_typing)}"
        val userInput = message.text
        val now = TimeUtils.currentMillis()
        // Refill the chat allowance once a day
        if (now - Options.lastChatAttemptTime > 86_400_000L) {
            // 86,400,000 ms is 24 hours, and a refill also restarts that window from now.
            Options.availableChat = activity.delayMillis
            Options.lastChatAttemptTime = now
        }
        // Premium or voice-allowed sends still take the else branch and decrement, so the counter
        // can go below zero.
        if (!PurchaseManager.isPremium() && !activity.allowVoice && Options.availableChat <= 0) {
            withContext(Dispatchers.Main) {
                activity.showAd()
            }
        } else {
            Options.availableChat--
            ChatAnalytics.onChatAction(activity)
            // The view model is read before the switch to IO, and the send runs there.
            val viewModel = activity.viewModel.value
            withContext(Dispatchers.IO) {
                viewModel.sendMessage(userInput)
            }
        }
        activity.binding.loadingIndicator.visibility = View.GONE
        activity.binding.sendButton.isEnabled = true
        activity.binding.voicePrompt.isEnabled = true
        if (Options.tts) {
            // Index 0 is taken as the answer, and a missing adapter or empty list gives an empty
            // string that skips speaking.
            val answer = activity.adapter?.run {
                if (messages.isNotEmpty()) messages[0].text else ""
            } ?: ""
            if (!answer.isBlank()) {
                activity.tts?.speak(answer, TextToSpeech.QUEUE_FLUSH, null, "")
            }
        }
    }
}
