/*
 * Both tests launch the app through AppLauncher.launch, which resolves the launcher activity, sets
 * it up and idles the main looper, and then check the resulting screen; the @After step closes
 * every launched activity, so no window is laid out again while the next test is set up.
 */
package com.at

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import app.home.HomeFragment
import atradio.app.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.net.ConnectivityManager
import pages.MainPages

/** J01: the launcher starts MainActivity, which reaches resumed with its toolbar, tabs and home page. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun end() = AppLauncher.close()

    /** J01 offline: launched with no network, the app opens on the device's music. */
    @Test
    fun launchWithoutNetworkShowsOfflineTab() {
        // With no active network info the app sees no connection; this is set before launch so the
        // launch already sees it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        AppLauncher.launch()
        // currentTitle gives the selected tab's title as a string resource id.
        assertEquals(R.string.offline_c_application, MainPages.currentTitle())
    }

    @Test
    fun launcherShowsMainScreen() {
        val activity = AppLauncher.launch() as MainActivity
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertTrue(activity.findViewById<Toolbar>(R.id.ma_toolbar).isShown)
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tabs)
        // isShown also requires every ancestor to be visible; the main screen has five tabs.
        assertTrue(tabs.isShown && tabs.tabCount == 5)
        assertEquals(View.VISIBLE, activity.findViewById<ViewPager2>(R.id.ma_view_pager).visibility)
        // The home page may sit inside a host fragment, so each fragment's direct children are
        // searched too.
        assertTrue((activity as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.any { it is HomeFragment && it.isVisible })
    }
}
