/*
 * Adapter for a single header row: it always reports one item of view type 4 and inflates
 * home_popular_header_cell into a HeaderViewHolder that receives this adapter.
 */
package home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class HomeHeaderAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = 1

    override fun getItemViewType(position: Int): Int {
        // view type of the header row
        return 4
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // Binding only checks the holder type; the cast throws for any other holder, and nothing
        // is set.
        holder as HeaderViewHolder
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val recyclerCell = inflater.inflate(R.layout.home_popular_header_cell, parent, false)
        return HeaderViewHolder(this, recyclerCell)
    }
}
