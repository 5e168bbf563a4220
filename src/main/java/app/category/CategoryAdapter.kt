package app.category

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.download.AppUtils
import app.feed.MessageHelper
import app.fetch.PlaylistUtils
import app.home.TitledImage
import atradio.app.R
import com.bumptech.glide.Glide
import home.CellViewHolder

/** The genres of the home screen, one cell each (cover and name); a tap opens the genre's list. */
class CategoryAdapter(private val fragment: Fragment, private val items: List<TitledImage>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = 8

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CellViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_popular_cell, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CellViewHolder
        val item = items[position]
        holder.title.text = item.title
        // Glide.with(fragment) rejects a fragment that is not attached.
        if (AppUtils.isFragmentAlive(fragment)) {
            Glide.with(fragment).load(item.image).centerCrop().error(R.drawable.art1).into(holder.icon)
        }
        // The genre is found again by its name in the current language.
        holder.view.setOnClickListener {
            MessageHelper.openGenre(PlaylistUtils.findResourceId(it.context, item.title))
        }
    }
}
