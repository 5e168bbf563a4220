package com.at.ui.chat

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import atradio.app.R

import chat.ActionHelper
import chat.ChatRepository
import app.chat.CallbackObserver
import app.chat.AssistantMessage
import app.chat.ChatAdapter
import app.chat.ChatAdapterListener
import app.chat.ChatClickListener
import app.chat.ChatMessage
import app.chat.ChatService
import app.chat.ChatSendTask
import app.chat.HumanMessage
import app.chat.QuestionMessage
import app.chat.ShowAdCoroutine
import app.chat.TtsStopTask

import com.at.components.options.Options
import com.google.android.material.appbar.MaterialToolbar

import app.playback.tasks.ErrorReporter

import base.AppUtils

import databinding.ActivityChatBinding

import helpers.Analytics

import input.MessageTextWatcher

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.share.IntentRouter

import app.ui.listeners.ToastUtils

import typing.TypingIndicatorBinding

import app.util2.ViewUtils

class ChatActivity : ActionHelper() {
    val allowVoice = true
    val allowShare = true
    val delayMillis: Long = 2

    lateinit var binding: ActivityChatBinding
    var adapter: ChatAdapter? = null
    val viewModel = viewModels<ChatViewModel> { viewModelFactory { initializer { ChatViewModel(ChatRepository(ChatService()), AppUtils, application) } } }

    var layoutManager: LinearLayoutManager? = null
    var suggestions = listOf<QuestionMessage>()
    var tts: TextToSpeech? = null
    /** The typing dots' endless animation, cancelled when the screen is destroyed. */
    private var typingAnimation: AnimatorSet? = null

    fun sendMessage(message: HumanMessage) {
        lifecycleScope.launch(Dispatchers.Main) { ChatSendTask(this@ChatActivity, message).run() }
    }

    /** Offers a rewarded ad once the day's free chats are used up. */
    fun showAd() {
        lifecycleScope.launch { ShowAdCoroutine(this@ChatActivity) }
    }

    fun startVoiceInput() {
        stopSpeech()
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
            putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_hint_voice))
        }

        try {
            // The request code 25009 must match the check in onActivityResult, or the recognised
            // text is never sent.
            startActivityForResult(intent, 25009)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.reportError(e, false)
            ToastUtils.showToast(ToastUtils.shared, R.string.voice_search_not_supported)
        }
    }

    /**
     * The engine is shut down and dropped only while Options.tts is on; with sound off this does
     * nothing.
     */
    fun stopSpeech() {
        if (Options.tts) {
            tts?.shutdown()
            tts = null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the top recogniser result is used. If the results list is missing, an empty
        // HumanMessage is still sent.
        if (requestCode == 25009 && resultCode == RESULT_OK) {
            val result = data
                ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                ?.get(0) ?: ""
            sendMessage(HumanMessage(result))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        Analytics.afterBackPressed(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate so content draws behind the system bars. The status bar
        // colour 0 makes it fully transparent.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        window.statusBarColor = 0

        fun missingView(parent: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(parent.resources.getResourceName(id)))

        // Binds the views of activity_chat; a missing view fails with its resource name
        val view = layoutInflater.inflate(R.layout.activity_chat, null, false)
        // This view is only checked for presence and is not kept in the binding.
        if (Analytics.findChildViewById(R.id.chat_list_holder, view) as LinearLayout? == null) {
            missingView(view, R.id.chat_list_holder)
        }
        val typingIndicatorView = Analytics.findChildViewById(R.id.container_group_channel_list_typing_indicator, view)
            ?: missingView(view, R.id.container_group_channel_list_typing_indicator)
        val dot1 = Analytics.findChildViewById(R.id.typing_indicator_dot_1, typingIndicatorView) as ImageView?
            ?: missingView(typingIndicatorView, R.id.typing_indicator_dot_1)
        val dot2 = Analytics.findChildViewById(R.id.typing_indicator_dot_2, typingIndicatorView) as ImageView?
            ?: missingView(typingIndicatorView, R.id.typing_indicator_dot_2)
        val dot3 = Analytics.findChildViewById(R.id.typing_indicator_dot_3, typingIndicatorView) as ImageView?
            ?: missingView(typingIndicatorView, R.id.typing_indicator_dot_3)
        val typingIndicator = TypingIndicatorBinding(typingIndicatorView as LinearLayout, dot1, dot2, dot3)
        // Like chat_list_holder, this view is only checked for presence and is not kept in the
        // binding.
        if (Analytics.findChildViewById(R.id.input_layout, view) as LinearLayout? == null) {
            missingView(view, R.id.input_layout)
        }
        val currentEventLayout = Analytics.findChildViewById(R.id.layout_chat_current_event, view) as LinearLayout?
            ?: missingView(view, R.id.layout_chat_current_event)
        val messageInput = Analytics.findChildViewById(R.id.message, view) as EditText?
            ?: missingView(view, R.id.message)
        val recyclerChat = Analytics.findChildViewById(R.id.recycler_chat, view) as RecyclerView?
            ?: missingView(view, R.id.recycler_chat)
        val sendButton = Analytics.findChildViewById(R.id.send, view) as FrameLayout?
            ?: missingView(view, R.id.send)
        val currentEventText = Analytics.findChildViewById(R.id.text_chat_current_event, view) as TextView?
            ?: missingView(view, R.id.text_chat_current_event)
        val toolbar = Analytics.findChildViewById(R.id.toolbar, view) as MaterialToolbar?
            ?: missingView(view, R.id.toolbar)
        val voicePrompt = Analytics.findChildViewById(R.id.voice_prompt, view) as FrameLayout?
            ?: missingView(view, R.id.voice_prompt)
        // The layout's root must be a ConstraintLayout, or this cast throws.
        val root = view as ConstraintLayout
        binding = ActivityChatBinding(
            root,
            typingIndicator,
            currentEventLayout,
            messageInput,
            recyclerChat,
            sendButton,
            currentEventText,
            toolbar,
            voicePrompt,
        )
        setContentView(root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        binding.messageInput.requestFocus()

        binding.messageInput.addTextChangedListener(MessageTextWatcher(this, 1))
        binding.sendButton.setOnClickListener(ChatClickListener(this, 0))

        binding.voicePrompt.setOnClickListener(ChatClickListener(this, 1))
        // The activity opens with the voice prompt showing and the send button hidden.
        showVoicePrompt(true)

        adapter = ChatAdapter(
            this@ChatActivity,
            ArrayList(),
            ChatAdapterListener(this),
        )

        suggestions = listOf(
            QuestionMessage(1L, getString(R.string.chat_limit_reached), 0L),
            QuestionMessage(2L, getString(R.string.is_the_app_free), 0L),
        )

        // The suggestions go in at the front of the list. With the reversed layout below, index 0
        // is drawn at the bottom, next to the input.
        adapter?.let {
            it.messages.addAll(0, suggestions)
            it.notifyDataSetChanged()
        }

        // reverseLayout is true, so the list holds the newest item first.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        binding.recyclerChat.layoutManager = layoutManager
        binding.recyclerChat.adapter = adapter
        val dots = ArrayList<ImageView>()
        dots.add(binding.typingIndicator.dot1)
        dots.add(binding.typingIndicator.dot2)
        dots.add(binding.typingIndicator.dot3)

        val animation = AnimatorSet()

        // each dot starts a bit later than the one before it
        var delay = 0
        for (dot in dots) {
            val alpha = ObjectAnimator.ofFloat(dot, "alpha", 1f, 0.5f)
            val scaleX = ObjectAnimator.ofFloat(dot, "scaleX", 1f, 0.7f)
            val scaleY = ObjectAnimator.ofFloat(dot, "scaleY", 1f, 0.7f)

            alpha.duration = 600
            alpha.interpolator = AccelerateDecelerateInterpolator()
            // REVERSE with INFINITE makes each dot pulse back and forth forever, so this set never
            // ends on its own.
            alpha.repeatMode = ObjectAnimator.REVERSE
            alpha.repeatCount = ObjectAnimator.INFINITE

            scaleX.duration = 600
            scaleX.interpolator = AccelerateDecelerateInterpolator()
            scaleX.repeatMode = ObjectAnimator.REVERSE
            scaleX.repeatCount = ObjectAnimator.INFINITE

            scaleY.duration = 600
            scaleY.interpolator = AccelerateDecelerateInterpolator()
            scaleY.repeatMode = ObjectAnimator.REVERSE
            scaleY.repeatCount = ObjectAnimator.INFINITE

            // after(delay) delays alpha by the offset. scaleX and scaleY play with alpha, so each
            // dot fades and shrinks in step.
            animation.play(alpha).after(delay.toLong())
            animation.play(scaleX).with(alpha)
            animation.play(scaleY).with(alpha)

            // The same 500 ms start delay is set on every pass; it applies once to the whole set.
            animation.startDelay = 500 // 0.5s
            // With 3 dots the step is 600 / 2 = 300 ms, so the dots start at 0, 300 and 600 ms. A
            // single dot would divide by zero.
            delay += 600 / (dots.size - 1)
        }

        animation.start()
        typingAnimation = animation

        viewModel.value._messages.observe(this, CallbackObserver(0) { list ->
            // The conversation goes above the suggestions still shown, newest first.
            adapter?.run {
                messages.retainAll(suggestions)
                @Suppress("UNCHECKED_CAST")
                messages.addAll(list as List<ChatMessage>)
                notifyDataSetChanged()
            }
            binding.recyclerChat.scrollToPosition(0)
        })

        // A queued query from the companion is sent as the first message, after the observer has
        // been registered.
        if (pendingQuery.isNotEmpty()) {
            sendMessage(HumanMessage(pendingQuery))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar, menu)
        // The icon mirrors Options.tts. invalidateMenu rebuilds the menu so this runs again after
        // a toggle.
        menu.findItem(R.id.action_toggle_sound).setIcon(
            if (Options.tts) R.drawable.ic_volume_up_24 else R.drawable.ic_volume_off_24
        )
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        stopSpeech()
        typingAnimation?.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.action_toggle_sound -> {
                // stopSpeech runs before the flag flips, so the engine is shut down while the flag
                // is still on when sound is being turned off.
                stopSpeech()
                Options.tts = !Options.tts
                invalidateMenu()
                lifecycleScope.launch { TtsStopTask(this@ChatActivity).run() }
                true
            }

            R.id.action_share -> {
                var intro = IntentRouter.pendingUri
                // Nothing is shared when there is no adapter.
                var intro2 = adapter?.let { adapter ->
                    var text = getString(R.string.share_intro) + "<br/>"
                    val replies = listOf(
                        getString(R.string.my_question),
                        getString(R.string.chat_gpt_answer),
                    )
                    var index = 0
                    // reversed() turns the newest-first list into oldest-first reading order.
                    // Answers are labelled chat_gpt_answer, the user's and the suggested questions
                    // my_question.
                    adapter.messages.reversed().forEach { message ->
                        index = if (message is AssistantMessage) 1 else 0
                        text = text + "<br/>" + replies[index] + "<br/>" + message.text + "<br/>"
                    }
                    text
                } ?: ""

                if (0 < intro2.length) {
                    val intro = getString(R.string.share_subject)
                    if (0 < intro2.length && 0 < intro.length) {
                        // Before API 24, the one-argument Html.fromHtml is used, which is
                        // deprecated.
                        val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(intro2, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            @Suppress("DEPRECATION")
                            Html.fromHtml(intro2)
                        }
                        val intent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_SUBJECT, intro)
                            putExtra(Intent.EXTRA_TEXT, html)
                            // The extra is a Spanned built from the HTML, sent as text/html.
                            type = "text/html"
                        }
                        startActivity(Intent.createChooser(intent, null))
                    }
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The voice prompt and the send button are never shown together. true shows the voice prompt.
     */
    fun showVoicePrompt(show: Boolean) {
        ViewUtils.setVisibleOrGone(binding.voicePrompt, show)
        ViewUtils.setVisibleOrGone(binding.sendButton, !show)
    }

    companion object {
        /**
         * These are static fields written before the activity starts. ChatActivity.onCreate reads
         * pendingQuery, and ChatViewModel.init reads initialPrompt.
         */
        @JvmField
        var pendingQuery = ""

        @JvmField
        var initialPrompt = ""
    }
}
