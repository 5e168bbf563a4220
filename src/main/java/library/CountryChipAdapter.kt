/*
 * Shows a single chip whose text is read from RegionSettings on every bind, so notifying the
 * adapter after the region changes updates the name.
 */
package library

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.ClickDispatcher
import atradio.app.R
import common.RegionSettings

/** The chip that names the charts' country; a tap lets the user pick another (ClickDispatcher kind 11). */
class CountryChipAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.horizontal_list_view_simple_item, parent, false),
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chip = holder.itemView as TextView
        val region = RegionSettings.currentRegion()
        // An empty region code means none was chosen, so the chip asks the user to pick one;
        // otherwise the code is passed through nameFor and then displayNameFor.
        chip.text = if (region.isEmpty()) chip.context.getString(R.string.choose_your_country)
            else RegionSettings.displayNameFor(RegionSettings.nameFor(region))
        chip.setOnClickListener(ClickDispatcher(11, this, chip))
    }
}
