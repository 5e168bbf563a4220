/*
 * Drives the music chat screen end to end under Robolectric. Each test launches the app, opens the
 * chat from the main menu, then acts on its views: typing and sending, a dictation result, a
 * tapped suggestion, a tapped reply line, or menu items. It then checks the adapter's message
 * list, stored Options and started intents. Replies come from the GenerativeModel in this
 * document, whose first chunk is the count of user contents sent, so the "2." and "3." prefixes
 * show how much history reached the model. openChat must run first in each test, and tearDown
 * closes the app and the mock server.
 */
package com.at.ui.chat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.chat.AssistantMessage
import app.chat.HumanMessage
import app.chat.QuestionMessage
import atradio.app.R
import com.at.AppLauncher
import com.at.ScreenViews.serve
import com.at.ScreenViews.waitUntil
import com.at.components.options.Options
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J19/C1-C5: the music assistant chat, opened from the main menu, with the Gemini stand-in answering. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * The mock server answers every request it receives with 404.
     */
    private val server = serve { MockResponse().setResponseCode(404) }

    @After
    fun tearDown() {
        AppLauncher.close()
        server.shutdown()
    }

    private lateinit var main: Activity

    private fun openChat(): ChatActivity {
        main = AppLauncher.launch()
        // Reading nextStartedActivity removes the queued intent, so this empty loop drains every
        // start from launch; the next read then returns the start caused by the menu click.
        while (shadowOf(main).nextStartedActivity != null) Unit
        shadowOf(main).clickMenuItem(R.id.mm_chat)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component?.className)
        // Robolectric only records the start, so the chat activity is built from the captured
        // intent and taken through its lifecycle by setup().
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        idle()
        return chat
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun ChatActivity.layout() = binding.recyclerChat.run {
        // A RecyclerView with no measured size lays out no children, so the list is forced to 1080
        // by 4000 pixels before child views or view holders are looked up.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    private fun ChatActivity.replyTo(text: String): String {
        // Waits for the exchange to settle: at least three items, the user's text at index 1 and
        // the send button enabled; the checks below expect the newest item, the reply, at index 0.
        waitUntil { adapter!!.messages.size >= 3 && adapter!!.messages[1].text == text && binding.sendButton.isEnabled }
        val messages = adapter!!.messages
        assertTrue(messages[1] is HumanMessage && messages[0] is AssistantMessage)
        return messages[0].text
    }

    /** The text views the chat's list shows. */
    private fun ChatActivity.answerLines(): List<TextView> {
        layout()
        // Walks the view tree depth first and keeps only TextViews, so every shown line of every
        // item is searched.
        fun lines(v: View): List<TextView> = if (v is TextView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { lines(v.getChildAt(it)) } else emptyList()
        return lines(binding.recyclerChat)
    }

    @Test
    fun openChatShowsGreetingAndSuggestions() {
        val chat = openChat()
        val messages = chat.adapter!!.messages
        assertEquals(listOf(chat.getString(R.string.chat_limit_reached), chat.getString(R.string.is_the_app_free)),
            messages.filterIsInstance<QuestionMessage>().map { it.text })
        val greeting = messages.single { it is AssistantMessage }.text
        // The greeting may be any of intro_1 to intro_6, looked up by resource name.
        assertTrue((1..6).map { chat.getString(chat.resources.getIdentifier("intro_$it", "string", chat.packageName)) }.contains(greeting))
        assertEquals(View.VISIBLE, chat.binding.voicePrompt.visibility)
    }

    @Test
    fun sendStreamsReplyAndCountsTheChat() {
        // With five chats left and a fresh attempt time, sending is allowed, and one send lowers
        // the count to 4.
        Options.availableChat = 5
        Options.lastChatAttemptTime = System.currentTimeMillis()
        val chat = openChat()
        // The surrounding spaces are trimmed before sending, since replyTo expects "pick some
        // jazz".
        chat.binding.messageInput.setText("  pick some jazz ")
        chat.binding.sendButton.performClick()
        // the reply is shown; the stand-in numbers it by the user turns it was sent (system prompt + this one)
        val reply = chat.replyTo("pick some jazz")
        assertTrue(reply, reply.startsWith("2. "))
        assertTrue(chat.answerLines().any { it.text.toString() == reply })
        assertEquals("", chat.binding.messageInput.text.toString())
        assertTrue(chat.adapter!!.messages.none { it is QuestionMessage })
        assertEquals(4L, Options.availableChat)
        // a second message carries the history: three user turns now
        chat.binding.messageInput.setText("more please")
        chat.binding.sendButton.performClick()
        assertTrue(chat.replyTo("more please").startsWith("3. "))
    }

    @Test
    fun voiceDictationIsSent() {
        val chat = openChat()
        chat.binding.voicePrompt.performClick()
        val request = shadowOf(chat).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
        assertEquals(25009, request.requestCode)
        val data = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("play blues", "pay blues"))
        // Of the two recognition results, only the first, "play blues", is sent.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, data)
        assertTrue(chat.replyTo("play blues").startsWith("2. "))
    }

    @Test
    fun suggestedQuestionTapIsSent() {
        val chat = openChat()
        chat.layout()
        val question = chat.getString(R.string.is_the_app_free)
        val index = chat.adapter!!.messages.indexOfFirst { it.text == question }
        // The row must be laid out (see layout above) for its view holder to exist; tapping it
        // sends the suggestion's text.
        chat.binding.recyclerChat.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        assertTrue(chat.replyTo(question).startsWith("2."))
    }

    /** C4: a song the reply names opens its search, and the chat closes. */
    @Test
    fun recommendedSongTapOpensItsSearch() {
        val chat = openChat()
        // the stand-in's reply turns the words around: "2. Singer - Tune" names a song
        chat.binding.messageInput.setText("Tune - Singer")
        chat.binding.sendButton.performClick()
        val reply = chat.replyTo("Tune - Singer")
        chat.answerLines().first { it.text.toString() == reply }.performClick()
        assertTrue(chat.isFinishing)
        // The search is awaited in the main activity through its toolbar title, which is the
        // reply's artist and song joined without the dash.
        waitUntil { main.findViewById<Toolbar>(R.id.ma_toolbar).title == "Singer Tune" }
    }

    @Test
    fun readAloudToggleAndShareTranscript() {
        // Read-aloud starts off, so the toggle must switch it on.
        Options.tts = false
        val chat = openChat()
        shadowOf(chat).clickMenuItem(R.id.action_toggle_sound)
        idle()
        assertTrue(Options.tts)
        shadowOf(chat).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(chat).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real share intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/html", share.type)
        val text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        val greeting = chat.adapter!!.messages.single { it is AssistantMessage }.text
        assertTrue(text.contains(greeting) && text.contains(chat.getString(R.string.is_the_app_free)))
    }
}
