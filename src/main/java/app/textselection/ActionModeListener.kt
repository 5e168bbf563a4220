package app.textselection

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.compose.ui.geometry.Rect
import rg.Block

/** What a text selection's floating toolbar does; the adapters in app.actionmode pass the platform's calls to it. */
interface ActionModeListener {
    /** The selection's bounds in the view, where the toolbar is placed. */
    val contentRect: Rect
    /** Runs when the toolbar closes; null when nothing has to. */
    val onDestroy: Block?

    fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean
    fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean
    fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean
}
