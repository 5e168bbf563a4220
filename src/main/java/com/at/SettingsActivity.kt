/*
 * Shows the settings screen, where each row or checkbox gets a SettingsClickListener built from
 * this activity and its own integer code. The toggle methods flip values in Options, log an
 * analytics event and call updateSettingsUi, which copies the current Options back into the
 * checkboxes and descriptions. Overlay permission uses a two-step handshake.
 * requestOverlayPermission stores a pending flag and a message resource id and shows a confirm
 * dialog. onResume later checks the permission and either disables smart floating or shows that
 * message. Changing the pip option always ends through restartApp, which shuts down services and
 * kills the process.
 */
package com.at

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox

import atradio.app.R

import service.ServiceHelper

import app.coroutines.CoroutineDispatchers

import com.at.components.options.Options

import device.DeviceSupport

import events.CloseActivitiesEvent

import analytics.Analytics

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.download.DensityUtils
import app.download.LocaleHelper
import app.download.PermissionUtils

import core.SettingsStep
import core.SettingsLinkListener
import app.playback.tasks.PermissionFlags
import app.playback.tasks.PlaybackController
import core.SettingsClickListener
import core.ShuffleFavoritesCoroutine

import app.ui.listeners.BaseActivity
import app.ui.listeners.ToastUtils

import kotlin.system.exitProcess

class SettingsActivity : BaseActivity() {
    /**
     * Built lazily from SettingsStep with code 0. updateSettingsUi casts the value to a list and
     * indexes it by Options.size, so Options.size must be a valid index into that list.
     */
    val popupSizes = lazy(SettingsStep(this, 0))
    var languageDescription: TextView? = null
    var popupSizeDescription: TextView? = null
    var addToTopCheckBox: AppCompatCheckBox? = null
    var shuffleWithFavoritesCheckBox: AppCompatCheckBox? = null
    var scrobbleCheckBox: AppCompatCheckBox? = null
    var wifiOnlyCheckBox: AppCompatCheckBox? = null
    var pocketScreenCheckBox: AppCompatCheckBox? = null
    var smartFloatingCheckBox: AppCompatCheckBox? = null
    var advancedLockScreenCheckBox: AppCompatCheckBox? = null
    /**
     * Set by requestOverlayPermission and cleared in onResume, so the permission result is handled
     * only once per request.
     */
    var overlayPermissionPending: Boolean = false
    /**
     * Holds a string resource id, not a request code. onResume shows it as a long toast.
     */
    var pendingRequestCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtils.prepare(this)
        setContentView(R.layout.activity_settings)
        DensityUtils.setup(this)
        // The integer codes 0 to 27 are each used once across the rows and checkboxes below. A
        // checkbox and its surrounding row get different codes, for example 11 and 20 for
        // add-to-top.
        findViewById<View>(R.id.sp_popup_size).setOnClickListener(SettingsClickListener(this, 0))

        popupSizeDescription = findViewById(R.id.settingPopupSizeDescription)

        addToTopCheckBox = findViewById(R.id.checkboxAddToTop)
        addToTopCheckBox?.setOnClickListener(SettingsClickListener(this, 11))

        findViewById<View>(R.id.settingAddToTop).setOnClickListener(SettingsClickListener(this, 20))

        shuffleWithFavoritesCheckBox = findViewById(R.id.checkboxShuffleWithFavorites)
        shuffleWithFavoritesCheckBox?.setOnClickListener(SettingsClickListener(this, 21))

        findViewById<View>(R.id.settingShuffleWithFavorites).setOnClickListener(SettingsClickListener(this, 22))

        scrobbleCheckBox = findViewById(R.id.checkboxScrobble)
        scrobbleCheckBox?.setOnClickListener(SettingsClickListener(this, 23))
        findViewById<View>(R.id.settingScrobble).setOnClickListener(SettingsClickListener(this, 24))

        findViewById<View>(R.id.settingChooseTheme).setOnClickListener(SettingsClickListener(this, 25))

        wifiOnlyCheckBox = findViewById(R.id.checkboxWifiOnly)
        wifiOnlyCheckBox?.setOnClickListener(SettingsClickListener(this, 26))

        findViewById<View>(R.id.settingWifiOnly).setOnClickListener(SettingsClickListener(this, 27))

        pocketScreenCheckBox = findViewById(R.id.checkboxPocketScreen)
        pocketScreenCheckBox?.setOnClickListener(SettingsClickListener(this, 1))

        // When smart floating is unsupported, the row is hidden and smartFloatingCheckBox stays
        // null, so updateSettingsUi skips it through its safe call.
        if (DeviceSupport.isSmartFloatingSupported()) {
            smartFloatingCheckBox = findViewById(R.id.checkboxSmartFloatingPlayer)
            smartFloatingCheckBox?.setOnClickListener(SettingsClickListener(this, 2))

            findViewById<View>(R.id.sp_smart_floating_player).setOnClickListener(SettingsClickListener(this, 3))
        } else
            findViewById<View>(R.id.sp_smart_floating_player).visibility = View.GONE
        advancedLockScreenCheckBox = findViewById(R.id.checkboxAdvancedLockScreen)
        advancedLockScreenCheckBox?.setOnClickListener(SettingsClickListener(this, 4))
        findViewById<View>(R.id.sp_advanced_lock_screen).setOnClickListener(SettingsClickListener(this, 5))

        findViewById<View>(R.id.settingDownloadLastFm).setOnClickListener(SettingsClickListener(this, 6))

        findViewById<View>(R.id.settingExport).setOnClickListener(SettingsClickListener(this, 7))

        languageDescription = findViewById(R.id.settingLanguageDescription)
        findViewById<View>(R.id.settingLanguage).setOnClickListener(SettingsClickListener(this, 8))

        findViewById<View>(R.id.settingRestore).setOnClickListener(SettingsClickListener(this, 9))

        findViewById<View>(R.id.settingClearSearchHistory).setOnClickListener(SettingsClickListener(this, 10))

        findViewById<View>(R.id.settingClearWatchHistory).setOnClickListener(SettingsClickListener(this, 12))

        findViewById<View>(R.id.settingCommunityInstagram).setOnClickListener(SettingsClickListener(this, 13))

        var aboutText = (getText(R.string.about).toString() + " "
                + getText(R.string.application_title) + " v20240108")
        if (PermissionFlags.debug)
            aboutText = "$aboutText debug"
        (findViewById<View>(R.id.sf_about) as TextView).apply {
            text = aboutText
            setOnClickListener(SettingsLinkListener(3))
        }

        findViewById<View>(R.id.sf_setting_community_telegram).setOnClickListener(SettingsClickListener(this, 14))

        findViewById<View>(R.id.sf_setting_community_facebook).setOnClickListener(SettingsClickListener(this, 15))

        findViewById<View>(R.id.settingPrivacyPolicy).setOnClickListener(SettingsClickListener(this, 16))

        findViewById<View>(R.id.settingTermsOfUse).setOnClickListener(SettingsClickListener(this, 17))

        findViewById<View>(R.id.settingManageSubscriptions).setOnClickListener(SettingsClickListener(this, 18))

        findViewById<View>(R.id.settingCopyrightInformation).setOnClickListener(SettingsClickListener(this, 19))

        // The smart floating row is included even when it has been hidden above.
        val spViews = arrayOf<View>(
            findViewById(R.id.sp_pocket_screen),
            findViewById(R.id.sp_smart_floating_player),
            findViewById(R.id.sp_popup_size),
            findViewById(R.id.sp_advanced_lock_screen)
        )
        DensityUtils.applyToViews(spViews)
        // Runs only after every view field has been assigned, so each safe call below can find its
        // view.
        updateSettingsUi()

        LocaleHelper.applyLocaleOption(this)
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so events reach this screen only
        // while it is started. EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any CloseActivitiesEvent closes the screen. Its contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventCloseActivities(event: CloseActivitiesEvent?) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so later resumes skip this block until a new request sets it
        // again.
        if (overlayPermissionPending) {
            overlayPermissionPending = false

            if (PermissionUtils.canDrawOverlays(this)) {
                // disableSmartFloating ends the process, so when the permission is now granted,
                // the toast and the lines after it do not run.
                disableSmartFloating()
            }

            ToastUtils.show(this, pendingRequestCode, Toast.LENGTH_LONG)

            Analytics.logEventWithParams("settings_smart_floating_cancel")

            updateSettingsUi()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Analytics.handleBackPressed(this)
    }

    fun toggleShuffleWithFavorites() {
        // With shuffling off, ShuffleFavoritesCoroutine is launched on the IO dispatcher through
        // Analytics.launch. Otherwise the interval is reset to 0. The refresh and the event then
        // use whatever interval is set at that moment, for example
        // "settings_shuffle_with_favorites_0".
        if (Options.shuffleFavoritesInterval == 0)
            Analytics.launch(Analytics.lifecycleScope(this), CoroutineDispatchers.io, null, ShuffleFavoritesCoroutine(this), 2)
        else
            Options.shuffleFavoritesInterval = 0
        updateSettingsUi()
        Analytics.logEvent("settings_shuffle_with_favorites_" + Options.shuffleFavoritesInterval)
    }

    fun toggleAddToTop() {
        Options.addToTop = !Options.addToTop
        updateSettingsUi()
        Analytics.logEvent("settings_add_to_top_" + Options.addToTop)
    }

    fun toggleWifiOnly() {
        Options.wifiOnly = !Options.wifiOnly
        // Only when Wi-Fi-only was just switched on during playback is the connection checked.
        // Playback stops if there is no WifiManager, Wi-Fi is disabled, or networkId is -1,
        // meaning no network is joined.
        if (Options.wifiOnly && PlaybackController.isPlaying) {
            // stop when wifi is off or not connected
            val wifiMgr = getSystemService(Context.WIFI_SERVICE) as WifiManager?
            val connectionInfo = if (wifiMgr != null && wifiMgr.isWifiEnabled) wifiMgr.connectionInfo else null
            if (connectionInfo == null || connectionInfo.networkId == -1) {
                PlaybackController.stop()
            }
        }
        updateSettingsUi()
        Analytics.logEvent((("settings_wifi_only_") + if (Options.wifiOnly) "true" else "false"))
    }

    fun toggleScrobbling() {
        Options.scrobbling = !Options.scrobbling
        updateSettingsUi()
        Analytics.logEvent("settings_scrobbling_" + Options.scrobbling)
    }

    fun requestOverlayPermission(title: Int, canNotDrawOverlayMessage: Int) {
        val activity = BaseApplication.mainActivity
        // Needs a live main activity, because the confirm dialog is shown through it. Otherwise
        // the request is silently dropped.
        if (activity == null || activity.isDestroyed ||
                activity.isFinishing) {
            return
        }

        if (PermissionUtils.canDrawOverlays(this)) {
            // If overlays are already allowed, this ends the process and nothing after it runs.
            disableSmartFloating()
        }

        overlayPermissionPending = true
        pendingRequestCode = canNotDrawOverlayMessage

        // SettingsStep with code 1 is handed to the dialog as the action to run after the user
        // confirms.
        val nextAction = SettingsStep(this, 1)

        if (!PermissionUtils.canDrawOverlays(this)) {
            activity.showConfirmDialog(this, title, nextAction)
        }

    }

    fun enablePip() {
        // When Options.pip is already true, this only starts the overlay permission flow.
        // Otherwise pip is turned on, the event is always logged as "settings_pip_true", and the
        // process is ended.
        if (Options.pip) {
            requestOverlayPermission(R.string.draw_overlay_prompt, R.string.cannot_use_smart_floating_please_enable_overlay_first)
        } else {
            Options.pip = true

            Analytics.logEvent((("settings_pip_")
                    + if (Options.pip) "true" else "false"))

            updateSettingsUi()

            restartApp()
        }
    }

    /**
     * Declared as Nothing because it always ends in restartApp and never returns to its caller.
     */
    fun disableSmartFloating(): Nothing {
        Options.pip = false

        // Since pip was just set to false, the event is always "settings_smart_floating_true".
        Analytics.logEvent((("settings_smart_floating_")
                + if (!Options.pip) "true" else "false"))

        updateSettingsUi()

        restartApp()
    }

    fun updateSettingsUi() {
        pocketScreenCheckBox?.isChecked = Options.pocketScreen
        popupSizeDescription?.text = (popupSizes.value as ArrayList<*>)[Options.size] as CharSequence
        // A positive interval checks the box and formats it into the description. For example, an
        // interval of 5 is inserted into shuffle_with_favorites_added.
        shuffleWithFavoritesCheckBox?.isChecked = Options.shuffleFavoritesInterval > 0
        val shuffleWithFavoritesDescription = if (Options.shuffleFavoritesInterval > 0) {
            getString(R.string.shuffle_with_favorites_added).format(
                    Options.shuffleFavoritesInterval)
        } else {
            getString(R.string.shuffle_with_favorites_description)
        }
        (findViewById<View>(R.id.settingShuffleWithFavoritesDescription) as TextView).text =
                shuffleWithFavoritesDescription
        addToTopCheckBox?.isChecked = Options.addToTop
        scrobbleCheckBox?.isChecked = Options.scrobbling
        wifiOnlyCheckBox?.isChecked = Options.wifiOnly
        // Both checkboxes show the inverse of Options.pip, so they are checked when pip is false.
        smartFloatingCheckBox?.isChecked = !Options.pip
        advancedLockScreenCheckBox?.isChecked = !Options.pip
        languageDescription?.text = LocaleHelper.getLocaleLanguageName(true)
    }

    fun restartApp(): Nothing {
        // Services are shut down before the process is killed. exitProcess follows killProcess so
        // the function can have the Nothing return type.
        ServiceHelper.shutdown(this)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
