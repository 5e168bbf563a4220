package mainscreen

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import atradio.app.R
import com.at.MainActivity

/** The toolbar's drawer button, which opens and closes the main screen's drawer. */
class DrawerToggle(activity: MainActivity, toolbar: Toolbar, drawerLayout: DrawerLayout?) :
    ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
