package app.recognition

import android.Manifest
import android.os.Looper
import atradio.app.R
import com.at.AppLauncher
import com.at.recognition.ShazamActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J14/R1: identify a song from the main menu: without the microphone permission it is asked for first. */
@RunWith(RobolectricTestRunner::class)
class RecognitionJobsTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404)
        }
        server.start()
        System.setProperty("atradio.base_url", server.url("/").toString().trimEnd('/'))
    }

    @After
    fun tearDown() {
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
}
