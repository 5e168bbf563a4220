/*
 * Singleton that opens and closes the search panel on the main activity and also serves as the
 * genre search source. startSearch stores the active source in currentSource, which
 * SuggestionAdapter reads when it creates rows, then runs SearchBlock for the query on the IO
 * dispatcher. closeSearch clears that source, hides the keyboard and the panel, and restores the
 * app bar and pager. As a source it is immediate and offers up to 22 genres as defaults. On a
 * query it opens the first genre whose name matches exactly, else the first whose name starts with
 * the text, ignoring case in both checks.
 */
package app.search

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.download.ApiUrls
import app.download.ArtistInfo
import app.download.GenreInfo
import app.feed.MessageHelper
import app.fetch.Playlist
import app.util2.ViewUtils
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SearchController : SearchSource {

	/**
	 * SuggestionAdapter reads this when it was built without its own source. It is null after
	 * closeSearch.
	 */
	var currentSource: SearchSource? = null

	private fun openGenre(selected: GenreInfo) {
		val query = selected.name
		// The resolved thumbnail path is prefetched before it is joined to the API base URL.
		val thumbnail = ArtistInfo.resolveThumbnail(selected.thumbnail)
			.also { ArtistInfo.prefetch(it) }
		val thumbnailUrl = "${ApiUrls.getBaseUrl()}${thumbnail}"
		// With no activity the word falls back to empty, so the message becomes the query followed
		// by a trailing space.
		val musicWord = BaseApplication.mainActivity?.getString(R.string.music) ?: ""

		MessageHelper.show("$query $musicWord", query, thumbnailUrl)
	}

	/**
	 * currentSource is replaced even when the early return below skips the search.
	 */
	fun startSearch(searchSource: SearchSource?, query: String = "", skipIfShown: Boolean = true) {
		currentSource = searchSource
		// Nothing to do when the panel already shows the same query
		if (skipIfShown) {
			BaseApplication.mainActivity?.let { activity ->
				if (!activity.isFinishing && !activity.isDestroyed &&
					activity.findViewById<View>(R.id.sp_search_panel).visibility == View.VISIBLE &&
					activity.findViewById<EditText>(R.id.sp_search_text).text.toString() == query
				) {
					return
				}
			}
		}

		// Nothing is launched when no main activity is set.
		BaseApplication.mainActivity?.let { activity ->
			activity.lifecycleScope.launch(Dispatchers.IO) {
				SearchBlock(query)(activity)
			}
		}
	}

	fun closeSearch() {
		currentSource = null

		BaseApplication.mainActivity?.let { activity ->
			if (!activity.isFinishing && !activity.isDestroyed) {
				activity.findViewById<View>(R.id.sp_search_text).let { searchInput ->
					activity.getSystemService(Context.INPUT_METHOD_SERVICE).let { inputMethodManager ->
						(inputMethodManager as InputMethodManager)
							.hideSoftInputFromWindow(searchInput.windowToken, 0)
					}
				}
				ViewUtils.setGone(activity.findViewById(R.id.sp_search_panel))
				ViewUtils.setVisible(activity.findViewById(R.id.ma_app_bar_layout))
				ViewUtils.setVisible(activity.findViewById(R.id.ma_view_pager))
				// Dropping the adapter empties the suggestion list.
				activity.findViewById<RecyclerView>(R.id.sp_suggestions).adapter = null
			}
		}
	}

	override fun isImmediate(): Boolean {
		return true
	}

	override fun getHint(): String {
		val activity = BaseApplication.mainActivity
		return if (activity != null) {
			activity.getString(R.string.search_hint_genres_c_search_for_genres_by_names)
		} else {
			""
		}
	}

	override suspend fun getDefaults(): List<SuggestionItem> {
		return ApiUrls.loadGenres(BaseApplication.mainActivity, false, true, 0, 22).map { genre ->
			SuggestionItem(genre.name, KeywordType.SUGGESTION, genre.thumbnail)
		}
	}

	override fun onQuery(text: String, reference: Playlist?) {
		// Empty text does nothing. Example: for text "ro" with no genre named exactly "ro", the
		// exact search yields null, so the prefix search opens the first genre in list order
		// starting with "ro", such as "Rock". When an exact match exists, the prefix search never
		// runs.
		if (text.length > 0) {
			val genres = ApiUrls.loadGenres(BaseApplication.mainActivity, false, false, 0, 30)
			genres.firstOrNull { genre -> genre.name.equals(text, true) }?.let {
				openGenre(it)
			} ?: genres.firstOrNull { genre -> genre.name.startsWith(text, true) }?.let {
				openGenre(it)
			}
		}
	}
}
