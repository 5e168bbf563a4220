package app.browser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.at.MainActivity
import kotlinx.coroutines.launch

/**
 * Browses the folders of the music on the device ([sourceType] 0, from the library) or of a cloud
 * folder (argument "parameterFoldersType"): the crumbs of [path] ([crumbsAdapter]) above the entries of
 * that folder ([adapter]).
 */
class FolderBrowser : Fragment() {
    var sourceType = 0
    var path = ""
    var title = ""

    /** The entries of each folder of the library, by the folder's path without its leading "/". */
    val folderItems = HashMap<String, Collection<FileItem>>()
    var adapter: FileListAdapter? = null
    var crumbsAdapter: StringListAdapter? = null

    /** The view, null while there is none. */
    var rootItem: View? = null
    private var entries: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val crumbs = RecyclerView(context)
        crumbs.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        crumbs.adapter = StringListAdapter().also { crumbsAdapter = it }
        val list = RecyclerView(context).also { entries = it }
        list.layoutManager = LinearLayoutManager(context)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.addView(crumbs)
        root.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        rootItem = root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = activity as? MainActivity ?: return
        sourceType = arguments?.getInt("parameterFoldersType") ?: 0
        viewLifecycleOwner.lifecycleScope.launch { LoadFolderLambda(this@FolderBrowser, activity).run() }
    }

    override fun onDestroyView() {
        rootItem = null
        entries = null
        super.onDestroyView()
    }

    fun currentActivity() = activity

    fun currentItems() = folderItems[path.removePrefix("/")]?.toList() ?: emptyList()

    suspend fun refreshItems() {
        LoadTracksLambda(this).run()
    }

    /** Shows [adapter]'s entries and the crumbs of [path]; on the main thread. */
    fun showEntries() {
        entries?.adapter = adapter
        crumbsAdapter?.run {
            items.clear()
            items.addAll(path.split('/').filter(String::isNotEmpty))
            notifyDataSetChanged()
        }
    }

    /** Opens the folder [folder]. */
    fun open(folder: String) {
        path = folder
        showEntries()
        lifecycleScope.launch { refreshItems() }
    }

    /** Opens the folder above the one shown; false at the top. */
    fun navigateUp(): Boolean {
        if (path.trim('/').isEmpty()) return false
        open(path.trimEnd('/').substringBeforeLast('/').ifEmpty { "/" })
        return true
    }

    companion object {
        /** The folders holding [files], each with its entries: its files and the folders below it. */
        @Suppress("UNUSED_PARAMETER")
        fun buildItems(model: FolderBrowser, files: List<FileItem>): Map<String, Collection<FileItem>> {
            val folders = HashMap<String, LinkedHashMap<String, FileItem>>()
            for (file in files) {
                var entry = file
                var parent = file.path.substringBeforeLast('/', "")
                while (true) {
                    val known = folders.getOrPut(parent.removePrefix("/")) { LinkedHashMap() }.put(entry.path, entry) != null
                    if (known || parent.isEmpty()) break
                    entry = FileItem(parent.substringAfterLast('/'), parent, FileType.FOLDER)
                    parent = parent.substringBeforeLast('/', "")
                }
            }
            return folders.mapValues { it.value.values }
        }

        /** The first folder from the top of [model]'s library that holds more than one folder, or any file. */
        fun defaultPath(model: FolderBrowser): String {
            var key = ""
            while (true) {
                val only = model.folderItems[key]?.singleOrNull() ?: break
                if (only.type != FileType.FOLDER) break
                key = only.path.removePrefix("/")
            }
            return "/$key"
        }
    }
}
