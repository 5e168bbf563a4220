package actionbar

import appsupport.ToolbarActionHost

/** The item-click listener an action bar sets on its toolbar: clicks go to the action bar's window callback. */
interface ActionBarItemListener {
    val actionBar: ToolbarActionHost
}
