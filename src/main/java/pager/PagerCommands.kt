package pager

import androidx.viewpager2.widget.ViewPager2

/** The pager that accessibility page commands move. */
interface PagerCommands {
    val viewPager: ViewPager2
}
