package app.search

import android.net.Uri
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.ApiUrls
import app.feed.MessageHelper
import app.fetch.Playlist
import app.parser.SuggestionParser
import app.playback.tasks.ErrorReporter
import app.util2.ViewUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import themes.ClientFactory

/**
 * Opens the search panel of the main screen over its tabs, with [query] typed in. The rows follow
 * the text: those of SearchController.currentSource (its defaults while nothing is typed), or,
 * with no source, the searches made before and the keywords the content backend suggests (its
 * trending ones while nothing is typed). A tapped row or the submitted text closes the panel and
 * runs the query.
 */
class SearchBlock(private val query: String) {
    private val source = SearchController.currentSource
    private var loading: Job? = null

    suspend operator fun invoke(activity: MainActivity) = withContext(Dispatchers.Main) {
        val input = activity.findViewById<EditText>(R.id.sp_search_text)
        val adapter = SuggestionAdapter()
        adapter.items = emptyList()
        adapter.onItemClick = { term, playlist -> run(term, playlist) }
        adapter.onSuggestionSelect = {
            input.setText(it)
            input.setSelection(it.length)
        }
        adapter.onHistoryRemove = {
            history = history - it
            show(activity, adapter, input.text.toString())
        }
        val list = activity.findViewById<RecyclerView>(R.id.sp_suggestions)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        (input.tag as? TextWatcher)?.let { input.removeTextChangedListener(it) }
        input.hint = source?.getHint()
        input.setText(query)
        input.setSelection(query.length)
        input.tag = input.doAfterTextChanged { show(activity, adapter, it.toString()) }
        input.setOnEditorActionListener { _, _, _ ->
            run(input.text.toString().trim(), null)
            true
        }
        ViewUtils.setGone(activity.findViewById(R.id.ma_app_bar_layout))
        ViewUtils.setGone(activity.findViewById(R.id.ma_view_pager))
        ViewUtils.setVisible(activity.findViewById(R.id.sp_search_panel))
        input.requestFocus()
        activity.getSystemService(InputMethodManager::class.java)?.showSoftInput(input, 0)
        show(activity, adapter, query)
    }

    /** Shows the rows for [text], in place of those still loading for an earlier text. */
    private fun show(activity: MainActivity, adapter: SuggestionAdapter, text: String) {
        loading?.cancel()
        loading = activity.lifecycleScope.launch { UpdateItemsLambda(adapter, rows(text.trim())).run() }
    }

    private suspend fun rows(text: String): List<SuggestionItem> {
        val source = source ?: return history.filter { it.contains(text, true) }.map { SuggestionItem(it, KeywordType.HISTORY) } + keywords(text)
        if (text.isEmpty()) return source.getDefaults().orEmpty()
        val items = source.suggest(text)
        // The typed text comes first unless one of the rows is just that.
        return if (source.matches(SearchQuery(text, "", null), items)) items else listOf(SuggestionItem(text, KeywordType.SUGGESTION)) + items
    }

    /** The backend's keywords for [text], its trending ones for none; none when it gives no list. */
    suspend fun keywords(text: String): List<SuggestionItem> {
        val path = if (text.isEmpty()) "search/trending" else "search/suggest?q=" + Uri.encode(text)
        val type = if (text.isEmpty()) KeywordType.TRENDING else KeywordType.SUGGESTION
        return try {
            SuggestionParser.parseSuggestions(ClientFactory.get().resolveUrl(ApiUrls.resolveUrl(path))).map { SuggestionItem(it, type) }
        } catch (e: JSONException) {
            ErrorReporter.reportError(e, false)
            emptyList()
        }
    }

    /** Closes the panel and runs [term] in the source, else as a search of tracks kept in the history. */
    private fun run(term: String, playlist: Playlist?) {
        if (term.isEmpty()) return
        SearchController.closeSearch()
        if (source != null) return source.onQuery(term, playlist)
        history = (listOf(term) + history.filterNot { it.equals(term, true) }).take(10)
        MessageHelper.show(term)
    }

    private companion object {
        /** The searches made before, latest first. */
        var history: List<String>
            get() = BaseApplication.settings.getString("search_history", "").orEmpty().split('\n').filter { it.isNotEmpty() }
            set(value) = BaseApplication.settings.edit().putString("search_history", value.joinToString("\n")).apply()
    }
}
