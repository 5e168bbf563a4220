package com.at

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** What the job tests of the screens share: the server they start, waiting for a view to show, and finding lists and their rows. */
object ScreenViews {
    /** A server started on this machine that gives [answer] to each request; the app's base address points at it. */
    fun serve(answer: MockWebServer.(RecordedRequest) -> MockResponse) = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(this@apply, request)
        }
        start()
        System.setProperty("atradio.base_url", url("/").toString().trimEnd('/'))
    }

    /** Idles the main looper until [block] gives a value, up to 20 s; fails if it never does. */
    fun <T> waitFor(block: () -> T?): T {
        var value: T? = null
        waitUntil { block()?.also { value = it } != null }
        return value!!
    }

    /** Idles the main looper until [condition] holds, up to 20 s; fails if it never does. [stepMs] > 0 also moves the clock on that far each round. */
    fun waitUntil(stepMs: Long = 0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            if (stepMs > 0) ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** The holder of row [pos] of [rv], laid out in place. */
    fun holderAt(rv: RecyclerView, pos: Int): RecyclerView.ViewHolder {
        rv.scrollToPosition(pos)
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        return rv.findViewHolderForAdapterPosition(pos)!!
    }

    fun recyclers(v: View): List<RecyclerView> =
        (if (v is RecyclerView) listOf(v) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { recyclers(v.getChildAt(it)) } else emptyList())

    /** The titles of the track rows that the list screen [activity] opened last shows, laid out on a phone's screen. */
    fun shownTitles(activity: MainActivity): List<String> {
        val list = activity.fragmentRef?.get()?.view as? RecyclerView ?: return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.play_title)?.text?.toString() }
    }

    /** A list answer of the content backend: one track for each of [titles], named so. */
    fun tracksJson(vararg titles: String) = titles.joinToString(",", "[", "]") { """{"id":"$it","title":"$it","url":"/media/$it"}""" }
}
