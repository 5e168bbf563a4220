package com.at

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/** What the job tests of the screens share: waiting for a view to show, and finding lists and their rows. */
object ScreenViews {
    /** Idles the main looper until [block] gives a value, up to 5 s. */
    fun <T> waitFor(block: () -> T?): T {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            block()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Idles the main looper until [condition] holds, up to 20 s; fails if it never does. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue(condition())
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
