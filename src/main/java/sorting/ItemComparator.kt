package sorting

import app.browser.FileItem

/**
 * Orders folder-browser entries by name, ignoring case. [kind] tells which entries are sorted:
 * 9 folders, 10 files; files are ordered by their name without the extension.
 */
class ItemComparator(private val kind: Int) : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem) = String.CASE_INSENSITIVE_ORDER.compare(key(a), key(b))

    private fun key(item: FileItem) = if (kind == 10) item.name.substringBeforeLast('.') else item.name
}
