package app.recognition

import android.Manifest
import android.app.Activity
import android.media.AudioRecord
import android.os.Looper
import android.view.View
import android.widget.EditText
import atradio.app.R
import audio.AudioUtils
import com.at.AppLauncher
import com.at.recognition.ShazamActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import kotlin.math.PI
import kotlin.math.sin
import com.at.ScreenViews.waitUntil
import com.at.ScreenViews.serve

/**
 * J14/R1: identify a song from the main menu: without the microphone permission it is asked for
 * first; with it the recognition screen listens to the microphone (ShadowAudioRecord) and the
 * song heard is searched for.
 */
@RunWith(RobolectricTestRunner::class)
class RecognitionJobsTest {
    private val server = serve { MockResponse().setResponseCode(404) }
    private var screen: ActivityController<ShazamActivity>? = null
    private lateinit var main: Activity

    @Before
    fun setUp() {
        AudioUtils.recording = false
        AudioUtils.audioRecord = null
    }

    @After
    fun tearDown() {
        screen?.destroy()
        AppLauncher.close()
        server.shutdown()
    }

    @Test
    fun withoutMicrophonePermissionItIsAskedFor() {
        val main = AppLauncher.launch()
        while (shadowOf(main).nextStartedActivity != null) Unit
        shadowOf(main).clickMenuItem(R.id.mm_recognition)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == ShazamActivity::class.java.name })
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(25101, request?.requestCode)
        assertTrue(request!!.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
    }

    /** Idles the main looper while the recording and recognition run on their threads, up to 20 s. */
    @Test
    fun songHeardIsSearchedFor() {
        // The microphone hears "Two Beeps" of the stand-in catalogue: 520 Hz, 520 Hz, silence, a
        // quarter second (12000 samples at 48 kHz, 16-bit) each.
        var at = 0
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                    for (i in offset until offset + size step 2) {
                        val n = at++
                        val sample = if (n / 12000 % 3 == 2) 0 else (8000 * sin(2 * PI * 520 * n / 48000)).toInt()
                        data[i] = sample.toByte()
                        data[i + 1] = (sample shr 8).toByte()
                    }
                    return size
                }
            }
        }
        val shazam = openRecognition()
        val input = main.findViewById<EditText>(R.id.sp_search_text)
        waitUntil { main.findViewById<View>(R.id.sp_search_panel).isShown && input.text.toString() == "Signal Choir - Two Beeps" }
        assertTrue(shazam.isFinishing)
    }

    /** With the microphone granted, the recognition screen opened from the main menu. */
    private fun openRecognition(): ShazamActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        main = AppLauncher.launch()
        while (shadowOf(main).nextStartedActivity != null) Unit
        shadowOf(main).clickMenuItem(R.id.mm_recognition)
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ShazamActivity::class.java.name, started.component?.className)
        return Robolectric.buildActivity(ShazamActivity::class.java, started).setup().also { screen = it }.get()
    }

    /** R1: silence on both passes (20 s of listening, then the retry's sample) shows "not found" and frees the microphone. */
    @Test
    fun nothingHeardShowsNotFoundAndStopsTheMicrophone() {
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean) = size
            }
        }
        val shazam = openRecognition()
        Thread.sleep(20000)
        waitUntil { shazam.binding.msTryAgain.isShown }
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, AudioUtils.audioRecord!!.recordingState)
    }
}
