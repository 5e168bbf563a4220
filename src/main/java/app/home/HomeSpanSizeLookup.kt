package app.home

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.CategoryAdapter
import app.section.SectionAdapter

/**
 * How wide the rows of the home list ([recycler], a grid joined by a ConcatAdapter) are: the
 * suggested names and the genres take one span each, every other row the whole width.
 */
class HomeSpanSizeLookup(private val recycler: RecyclerView, kind: Int) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val adapter = (recycler.adapter as ConcatAdapter).getWrappedAdapterAndPosition(position).first
        return if (adapter is SectionAdapter || adapter is CategoryAdapter) 1 else (recycler.layoutManager as GridLayoutManager).spanCount
    }
}
