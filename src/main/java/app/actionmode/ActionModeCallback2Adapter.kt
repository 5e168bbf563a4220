package app.actionmode

import android.graphics.Rect
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.functions.Block
import app.textselection.ActionModeListener

class ActionModeCallback2Adapter(val callback: ActionModeListener) : ActionMode.Callback2()
{
	override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = callback.onActionItemClicked(mode, item)
	/**
	 * Always returns true, so the listener cannot veto creation.
	 */
	override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = true.also {callback.onCreateActionMode(mode, menu)}
	/**
	 * A null onDestroy is skipped.
	 */
	override fun onDestroyActionMode(mode: ActionMode?)
	{
		(callback.onDestroy as Block?)?.invoke()
	}
	override fun onGetContentRect(mode: ActionMode?, view: View?, rect: Rect?)
	{
		// Edges are truncated toward zero.
		val bounds = callback.contentRect
		rect?.set(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt())
	}
	override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = callback.onPrepareActionMode(mode, menu)
}
