package app.section

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.download.AppUtils
import app.feed.MessageHelper
import app.home.HomeFragment
import app.search.SearchBlock
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.launch

/**
 * The suggested names of the home screen (HomeFragment's rows, read at each bind), one cell each;
 * a tap while [fragment] is shown searches the name. Every cell has the view type [viewType].
 * While there are none, the backend's trending keywords are shuffled into them
 * (MainActivity.shuffleSuggestions).
 */
class SectionAdapter(private val viewType: Int, private val fragment: Fragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val names get() = HomeFragment.firstRowItems + HomeFragment.secondRowItems + HomeFragment.thirdRowItems

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        if (names.isNotEmpty()) return
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            val keywords = SearchBlock("").keywords("").map { it.keyword }
            if (keywords.isEmpty()) return@launch
            MainActivity.shuffleSuggestions(ArrayList(keywords.map { arrayOf(it, it) }))
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = names.size

    override fun getItemViewType(position: Int) = viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.home_name_cell, parent, false),
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val name = names[position]
        (holder.itemView as TextView).text = name
        holder.itemView.setOnClickListener {
            if (AppUtils.isFragmentActive(fragment)) MessageHelper.searchArtist(name)
        }
    }
}
