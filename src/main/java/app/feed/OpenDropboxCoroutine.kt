/*
 * Opens a folder browser in the current tab. It first checks that the app's activity is alive and
 * that Options.dropbox is set. It then switches to the download tab, sets the toolbar, and wraps a
 * FolderBrowser, passing folder type 1, in a HostFragment shown by the current tab fragment.
 */
package app.feed

import android.os.Bundle
import app.browser.FolderBrowser
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import host.HostFragment
import pages.MainPages

class OpenDropboxCoroutine() {
    suspend operator fun invoke() {
        val activity = BaseApplication.activity
        if (activity == null || activity.isDestroyed || activity.isFinishing() || Options.dropbox.length <= 0)
            return
        MainPages.selectTab(R.string.download)
        activity.setToolbarTitle("Dropbox")
        activity.configureActionBar(true)
        val browser = FolderBrowser()
        val arguments = Bundle()
        arguments.putInt("parameterFoldersType", 1)
        browser.setArguments(arguments)
        // With no current tab fragment nothing is shown, though the tab and toolbar have already
        // changed.
        val currentFragment = MainActivity.currentTabFragment()
        if (currentFragment != null) {
            val hostFragment = HostFragment()
            hostFragment.contentFragment = browser
            currentFragment.showFragment(hostFragment, true)
        }
    }
}
