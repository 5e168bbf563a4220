/*
 * Wraps a web view's text-selection action mode and passes every callback on to the wrapped one.
 * When the menu is prepared, any Copy item is renamed to the import-lyrics action and always shown
 * in the bar; once that happens, only that item and Paste stay visible. After the wrapped handler
 * runs, each clicked item also triggers the web view's context-item callback.
 */
package app.lyrics

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import atradio.app.R
import com.at.lyrics.WebViewWithContextClickListener

class LyricsActionModeCallback(
    private val webView: WebViewWithContextClickListener,
    private val original: ActionMode.Callback
) : ActionMode.Callback {

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val handled = original.onActionItemClicked(mode, item)
        webView.contextItemClickCallback.invoke()
        return handled
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        return original.onCreateActionMode(mode, menu)
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        original.onDestroyActionMode(mode)
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu?): Boolean {
        val onPrepareActionMode = original.onPrepareActionMode(mode, menu)

        menu?.let {
            val titleCopy = webView.context.getString(android.R.string.copy)
            val titlePaste = webView.context.getString(android.R.string.paste)
            val titleImportOnes = webView.context.getString(R.string.import_lyrics_c_import_one_song_lyrics)

            var copyHasBeenReplaced = false

            for (i in 0 until menu.size()) {
                val currentItem = menu.getItem(i)
                // Items are matched by their localized title text, so this only works when the
                // menu's Copy title equals the platform's copy string.
                if (currentItem.title == titleCopy) {
                    currentItem.title = titleImportOnes
                    currentItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    copyHasBeenReplaced = true
                }
            }

            // Hiding runs as a second pass, so items that come before the Copy item are hidden as
            // well.
            if (copyHasBeenReplaced) {
                val visibleTitles = setOf(titleImportOnes, titlePaste)
                for (i in 0 until menu.size()) {
                    val currentItem = menu.getItem(i)
                    if (!visibleTitles.contains(currentItem.title)) {
                        currentItem.isVisible = false
                    }
                }
            }
        }
        return onPrepareActionMode
    }
}
