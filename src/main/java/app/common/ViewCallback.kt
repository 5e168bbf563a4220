package app.common

import app.browser.FileType
import app.browser.FolderBrowser

/** The click on an entry of [model]'s list ([index] 9): a folder opens, a file plays with the files beside it. */
@Suppress("UNUSED_PARAMETER")
class ViewCallback(private val model: FolderBrowser, index: Int) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val adapter = model.adapter ?: return
        val entry = adapter.items.getOrNull(position) ?: return
        if (entry.type == FileType.FOLDER) model.open(entry.path) else adapter.play(position)
    }
}
