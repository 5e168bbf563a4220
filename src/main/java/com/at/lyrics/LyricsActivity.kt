package com.at.lyrics

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import app.lyrics.syncLyrics
import app.playback.tasks.PlaybackController
import app.ui.listeners.BaseActivity
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * The lyrics web page: the lyrics site's page of the song (extra "azLyricsUrl") or, when there is
 * none, the web search "googleLyricsQuery". Text selected on the page can be imported as the
 * current track's lyrics, in place of Copy in the selection menu.
 */
class LyricsActivity : BaseActivity() {
    /** Set while the screen is in front, so the player does not move under it. */
    var isForeground = false
    private lateinit var webView: WebViewWithContextClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pageUrl = intent.getStringExtra("azLyricsUrl").orEmpty()
        val searchUrl = if (intent.getBooleanExtra("googleLyricsAvailable", false)) intent.getStringExtra("googleLyricsQuery").orEmpty() else ""
        val url = pageUrl.ifBlank { searchUrl }
        if (url.isBlank()) {
            finish()
            return
        }
        webView = WebViewWithContextClickListener(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.contextItemClickCallback = { importSelection() }
        setContentView(webView)
        webView.loadUrl(url)
        onBackPressedDispatcher.addCallback(this) { if (webView.canGoBack()) webView.goBack() else finish() }
        BaseApplication.mainActivity?.lyricsActivity = this
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
    }

    override fun onPause() {
        isForeground = false
        super.onPause()
    }

    override fun onDestroy() {
        BaseApplication.mainActivity?.let { if (it.lyricsActivity === this) it.lyricsActivity = null }
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }

    /** The text selected on the page becomes the lyrics of the track playing. */
    private fun importSelection() {
        webView.evaluateJavascript("window.getSelection().toString()") { value ->
            val text = JSONArray("[$value]").optString(0).trim()
            if (text.isNotEmpty()) {
                val track = PlaybackController.currentTrack()
                lifecycleScope.launch(Dispatchers.IO) { syncLyrics(this@LyricsActivity, track, text) }
            }
        }
    }
}
