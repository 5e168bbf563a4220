package pages

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import host.HostFragment

/** The pages of the main screen's tabs: a fragment, a title and an icon each, in the same order. */
class PagesAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    val fragments = ArrayList<Fragment>()
    val titles = ArrayList<Int>()
    val icons = ArrayList<Int>()

    /** The page of the tab titled [titleRes]. */
    fun pageFor(titleRes: Int) = fragments.getOrNull(titles.indexOf(titleRes)) as HostFragment?

    override fun getItemCount() = fragments.size
    override fun createFragment(position: Int) = fragments[position]
}
