package search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search.FragmentGenreSuggestionSource
import app.search.SearchController
import app.search.SearchSource
import app.search.SuggestionAdapter
import app.search.UpdateItemsLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import library.CountryChipAdapter

/**
 * A tab's page: a search box over the rows [source] gives while nothing is typed (its defaults); a
 * tapped row runs that row's query in [source], a submitted query opens the search panel with it.
 */
class SearchFragment : Fragment() {
    /** The genres (SearchController) unless set before the page is shown. */
    var source: SearchSource = SearchController

    val searchBar by lazy {
        SearchView(requireContext()).apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    SearchController.startSearch(source, query)
                    return true
                }

                override fun onQueryTextChange(text: String) = false
            })
        }
    }

    private val page by lazy {
        val rows = SuggestionAdapter(source)
        rows.items = emptyList()
        rows.onItemClick = source::onQuery
        rows.onSuggestionSelect = { SearchController.startSearch(source, it) }
        lifecycleScope.launch { UpdateItemsLambda(rows, withContext(Dispatchers.IO) { source.getDefaults().orEmpty() }).run() }
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(searchBar)
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                // The download tab's presets begin with the charts by country, headed by the country's chip.
                adapter = if (source is FragmentGenreSuggestionSource) ConcatAdapter(CountryChipAdapter(), rows) else rows
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = page
}
