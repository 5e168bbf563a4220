package search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import app.search.SearchController

/** A page with a search box; a submitted query opens the search panel with it. */
class SearchFragment : Fragment() {
    val searchBar by lazy {
        SearchView(requireContext()).apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    SearchController.startSearch(SearchController, query)
                    return true
                }

                override fun onQueryTextChange(text: String) = false
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = searchBar
}
