/*
 * Runs a screen that shows a listening state while audio recognition runs on a background
 * coroutine, then hands each result back to the main thread. onCreate inflates the binding, adds a
 * progress view, wires the click listeners, hides the no-results views and then calls
 * startListening. startListening stores a start time and the launched job on the shared
 * ShazamRecognizer object, and schedules a delayed status update on handler. onDestroy cancels
 * that job, clears handler's callbacks and releases AudioUtils.audioRecord. Because binding is
 * lateinit, startListening, getAnimatedViews and showNotFound work only after onCreate has
 * assigned it.
 */
package com.at.recognition

import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.playback.tasks.ErrorReporter
import app.recognition.ActivityClickListener
import app.recognition.RecognitionResultHandler
import app.recognition.RecognitionStarter
import app.recognition.ShazamRecognizer
import app.recognition.StatusUpdater
import app.ui.listeners.ProgressView
import app.util.AppHelpers
import app.util2.ViewUtils
import atradio.app.R
import atradio.app.databinding.MusicRecognitionScreenBinding
import audio.AudioUtils
import analytics.Analytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import shazam.MatchResult

/**
 * Activity that listens to audio and shows the song recognition state.
 */
class ShazamActivity : AppCompatActivity() {
    lateinit var progressView: ProgressView
    lateinit var binding: MusicRecognitionScreenBinding
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread and can touch views.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Wraps a single name/value pair; for example, withoutHints = true gives [["FirstPass",
     * "true"]].
     */
    fun buildFirstPassParams(withoutHints: Boolean): Array<Array<String>> =
        arrayOf(arrayOf("FirstPass", withoutHints.toString()))

    /**
     * Shows the listening state and launches the recognition coroutine
     */
    fun startListening() {
        // Kept on the shared ShazamRecognizer rather than on the activity, so recognizeAudio can
        // measure elapsed time from this start.
        ShazamRecognizer.timestamp = System.currentTimeMillis()
        binding.msStatus.text = getString(R.string.listening)
        getAnimatedViews().forEach { it.visibility = View.VISIBLE }
        // Runs on the main looper after 4 s; onDestroy removes it through ViewUtils.cancelAll,
        // so it never fires after destroy.
        handler.postDelayed(StatusUpdater(this, 0), 4000L)

        // The job is stored in a shared field so that onDestroy can cancel it and clear it.
        // lifecycleScope also cancels it when the activity is destroyed.
        ShazamRecognizer.job =
            lifecycleScope.launch(Dispatchers.IO) {
                // Here this is the launched coroutine's CoroutineScope, not the activity.
                RecognitionStarter(this@ShazamActivity).run(this)
            }
    }

    /**
     * Handles a recognition result on the main thread
     */
    suspend fun recognizeAudio(
        recording: MatchResult,
        withoutHints: Boolean,
    ) {
        // Integer division truncates the result; for example, 4,500 ms gives 4.
        val elapsedSeconds = (System.currentTimeMillis() - ShazamRecognizer.timestamp) / 1000
        // The result handler receives this activity and runs on Main. Because recognizeAudio
        // suspends, a caller on IO waits until the handler returns.
        withContext(Dispatchers.Main) {
            RecognitionResultHandler(recording, this@ShazamActivity, withoutHints).run()
        }
    }

    /**
     * These are the views that startListening makes visible while listening.
     */
    fun getAnimatedViews(): Array<View> =
        arrayOf(binding.msStatus, binding.msAudioAnimation, binding.msNotesAnimation)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the window lay out past the screen's normal limits.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        )
        binding = MusicRecognitionScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        progressView = ProgressView(this)
        binding.root.setOnClickListener(ActivityClickListener(this, 0))
        progressView = ProgressView(this)
        // If a resource is missing, the error is reported and setup stops early. Listening still
        // starts below.
        try {
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,
            )
            // The progress view fills msContainer and is centred in it.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            binding.msContainer.addView(progressView, params)
            // Starts with the no-results views and the try-again button hidden.
            showNotFound(false)
            binding.msTryAgain.setOnClickListener(ActivityClickListener(this, 1))
            Analytics.logEvent("shazam_call")
        } catch (e: Resources.NotFoundException) {
            ErrorReporter.reportError(e, false)
        }
        startListening()
    }

    /**
     * Cancels the job and pending handler callbacks, then releases AudioUtils.audioRecord only
     * when it is non-null.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Setting the field to null stops the shared object from holding a reference to a job that
        // has already been cancelled.
        ShazamRecognizer.job?.cancel()
        ShazamRecognizer.job = null
        ViewUtils.cancelAll(handler)
        AudioUtils.audioRecord?.release()
    }

    /**
     * Shows or hides the "no results" views, picking random texts when shown
     */
    fun showNotFound(show: Boolean) {
        val title = binding.msNotFoundTitle
        val description = binding.msNotFoundDescription
        val mascot = binding.msNotFoundMascot
        val tryAgain = binding.msTryAgain
        arrayOf<View?>(mascot, title, description, tryAgain).forEach { view ->
            if (view != null) {
                ViewUtils.setVisible(view, show)
            }
        }
        // A new title and description are picked at random on each show, from five title strings
        // and three description strings.
        if (show) {
            title.setText(
                arrayOf(
                    R.string.no_results_1,
                    R.string.no_results_2,
                    R.string.no_results_3,
                    R.string.no_results_4,
                    R.string.no_results_5,
                ).random()
            )
            description.setText(
                arrayOf(
                    R.string.details_for_no_identify_results_1,
                    R.string.details_for_no_identify_results_2,
                    R.string.details_for_no_identify_results_3,
                ).random()
            )
            AppHelpers.setMascot(this, mascot)
        }
    }
}
