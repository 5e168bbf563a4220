package app.section

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.download.AppUtils
import app.search.SearchController
import app.shelf.TitleRowAdapter
import atradio.app.R

/** The title row of the suggested names; a tap opens the search while [fragment] is shown. */
class SectionHeaderAdapter : TitleRowAdapter(1, R.string.search_music) {
    lateinit var fragment: Fragment

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = super.onCreateViewHolder(parent, viewType).also {
        it.itemView.setOnClickListener {
            if (AppUtils.isFragmentActive(fragment)) SearchController.startSearch(SearchController)
        }
    }
}
