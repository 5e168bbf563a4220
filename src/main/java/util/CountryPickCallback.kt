package util

import android.widget.TextView
import com.at.components.options.Options
import library.CountryChipAdapter
import picker.SearchItem

/** Keeps the country picked for the charts, names it on [label], and has [adapter] show it. */
class CountryPickCallback(kind: Int, private val adapter: CountryChipAdapter, private val label: TextView) : (SearchItem) -> Unit {
    override fun invoke(item: SearchItem) {
        Options.countryCode = item.value.lowercase()
        label.text = item.title
        adapter.notifyDataSetChanged()
    }
}
