/*
 * Forwards ActionMode.Callback calls to an ActionModeListener; unlike the Callback2 variant, it
 * does not supply a content rectangle.
 */
package app.actionmode

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import app.textselection.ActionModeListener

class ActionModeCallbackAdapter(val callback: ActionModeListener) : ActionMode.Callback
{
	override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = callback.onActionItemClicked(mode, item)
	// Returns true whatever the listener does, so creating the mode is never refused.
	override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = true.also {callback.onCreateActionMode(mode, menu)}
	override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = callback.onPrepareActionMode(mode, menu)
	override fun onDestroyActionMode(mode: ActionMode?)
	{
		// Skipped when no onDestroy handler is set.
		callback.onDestroy?.invoke()
	}
}
