/*
 * Replaces the model adapter's items with browserItems and signals a full data change; nothing
 * happens when the model is invalid or has no adapter.
 */
package app.browser

import app.download.AppUtils

class UpdateItemsLambda(
    private val model: FolderBrowser,
    private val browserItems: List<FileItem>
) {
    suspend fun run() {
        if (!AppUtils.isValid(model)) return
        val adapter = model.adapter ?: return
        val items = adapter.items
        items.clear()
        items.addAll(browserItems)
        adapter.notifyDataSetChanged()
    }
}
