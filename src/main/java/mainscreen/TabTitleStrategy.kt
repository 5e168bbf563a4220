package mainscreen

import com.at.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import pages.MainPages

/** Names each tab, and gives it its icon, from the pages adapter. */
class TabTitleStrategy(private val activity: MainActivity) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val adapter = MainPages.adapter ?: return
        tab.text = activity.getString(adapter.titles[position])
        tab.setIcon(adapter.icons[position])
    }
}
