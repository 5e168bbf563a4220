package app.shelf

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A shelf of the home list: one row ([ShelfViewHolder]) whose tiles a subclass loads with
 * [launchLoad] when the row is bound. [viewType] must be unique among the home list's adapters,
 * which share one view-type space.
 */
abstract class ShelfHeaderAdapter(private val viewType: Int, val fragment: Fragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = 1

    override fun getItemViewType(position: Int) = viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ShelfViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_cell, parent, false))

    /**
     * Runs [task] on IO while the fragment's view lives, then hands its result to [onResult] on
     * the main thread; leaving the view cancels both.
     */
    fun <T> launchLoad(task: suspend () -> T, onResult: (T) -> Unit) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            onResult(withContext(Dispatchers.IO) { task() })
        }
    }

    fun <T> loadCells(task: suspend () -> T, onResult: (T) -> Unit) = launchLoad(task, onResult)
}

/** The title row of the home list's shelf of best music, as view type 6. */
fun ShelfHeaderAdapter() = TitleRowAdapter(6, R.string.best_music)
