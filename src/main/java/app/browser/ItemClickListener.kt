package app.browser

import android.view.View

/** A click on the path crumb at [position] of [items]: hands the path up to that crumb to the adapter's handler. */
class ItemClickListener(
    private val adapter: StringListAdapter,
    private val items: List<String>,
    private val position: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) = adapter.onItemClick(items.subList(0, position + 1).joinToString("/", "/"))
}
