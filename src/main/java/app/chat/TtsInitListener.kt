/*
 * Once the text-to-speech engine reports any status other than ERROR, it is set to the default
 * locale with normal pitch and speech rate.
 */
package app.chat

import android.speech.tts.TextToSpeech

import com.at.ui.chat.ChatActivity

import java.util.Locale

class TtsInitListener(private val activity: ChatActivity) : TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        if (status != TextToSpeech.ERROR) {
            activity.tts?.setLanguage(Locale.getDefault())
            activity.tts?.setPitch(1f)
            activity.tts?.setSpeechRate(1f)
        }
    }
}
