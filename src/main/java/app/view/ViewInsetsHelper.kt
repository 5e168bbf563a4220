package app.view

import android.view.View

/** The keyboard and insets helper of a view from API 30 on; it keeps the view it acts on. */
class ViewInsetsHelper(@JvmField var view: View?)
