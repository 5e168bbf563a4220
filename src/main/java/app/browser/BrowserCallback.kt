package app.browser

/** The click on a path crumb of [model] ([index] 0): opens that folder. */
@Suppress("UNUSED_PARAMETER")
class BrowserCallback(private val model: FolderBrowser, index: Int) : (String) -> Unit {
    override fun invoke(path: String) = model.open(path)
}
