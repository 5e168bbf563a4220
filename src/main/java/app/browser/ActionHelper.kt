package app.browser

/** Puts [items] into [model]'s list and shows it under the model's title; on the main thread. */
class ActionHelper(private val model: FolderBrowser, private val items: List<FileItem>) {
    fun run() {
        model.adapter?.items?.apply {
            clear()
            addAll(items)
        }
        model.showEntries()
        model.activity?.title = model.title
    }
}
