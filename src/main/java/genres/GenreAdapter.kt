package genres

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.ClickDispatcher
import atradio.app.R
import common.GenreRegistry

/** A chip of the genre row. */
class GenreChipViewHolder(val chip: TextView) : RecyclerView.ViewHolder(chip)

/**
 * The genre chips of the genre codes [items], after the row's title chip; a tap opens the genre,
 * its remote list or the radio (ClickDispatcher kind 12).
 */
class GenreAdapter(val items: List<String>) : RecyclerView.Adapter<GenreChipViewHolder>() {
    val chips = GenreRegistry.all(items)

    override fun getItemCount() = chips.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GenreChipViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.horizontal_list_view_simple_item, parent, false) as TextView,
    )

    override fun onBindViewHolder(holder: GenreChipViewHolder, position: Int) {
        if (position == 0) {
            holder.chip.setText(R.string.genre)
            holder.chip.setOnClickListener(null)
        } else {
            holder.chip.setText(chips[position - 1].labelRes)
            holder.chip.setOnClickListener(ClickDispatcher(12, this, holder))
        }
    }
}
