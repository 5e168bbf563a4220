package core

import android.view.View
import androidx.core.view.GravityCompat
import com.at.MainActivity

/** The toolbar's navigation button: [kind] 1 goes back as the Back key does (MainActivity.onBackPressed), 2 opens the drawer. */
class NavigationClickListener(private val activity: MainActivity, private val kind: Int) : View.OnClickListener {
    @Suppress("DEPRECATION")
    override fun onClick(view: View?) {
        if (kind == 1) activity.onBackPressed()
        else activity.drawerLayout?.openDrawer(GravityCompat.START)
    }
}
