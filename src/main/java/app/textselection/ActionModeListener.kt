package app.textselection

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import app.functions.Block
import app.geometry.BoundsRect

/** What a text selection's floating toolbar does; the adapters in app.actionmode pass the platform's calls to it. */
interface ActionModeListener {
    /** The selection's bounds in the view, where the toolbar is placed. */
    val contentRect: BoundsRect
    /** Runs when the toolbar closes; null when nothing has to. */
    val onDestroy: Block?

    fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean
    fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean
    fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean
}
