package com.at.lyrics

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.webkit.WebView
import app.lyrics.LyricsActionModeCallback

/**
 * The lyrics web page: its text selection menu offers to import the selection, and a click in
 * that menu runs [contextItemClickCallback].
 */
class WebViewWithContextClickListener(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    lateinit var contextItemClickCallback: () -> Unit

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? =
        super.startActionMode(LyricsActionModeCallback(this, callback), type)
}
