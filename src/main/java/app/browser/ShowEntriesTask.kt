package app.browser

/**
 * Puts [items] into [model]'s list and shows it under the model's title, if it has one (a cloud
 * folder has none: the screen keeps its title, e.g. "Dropbox"); on the main thread.
 */
class ShowEntriesTask(private val model: FolderBrowser, private val items: List<FileItem>) {
    fun run() {
        model.adapter?.items?.apply {
            clear()
            addAll(items)
        }
        model.showEntries()
        if (model.title.isNotEmpty()) model.activity?.title = model.title
    }
}
