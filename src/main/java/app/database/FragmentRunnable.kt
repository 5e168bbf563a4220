package app.database

import androidx.fragment.app.Fragment

/** Run once a theme is applied: the screen of [fragment] is made anew in it. */
class FragmentRunnable(private val fragment: Fragment, kind: Int) : Runnable {
    override fun run() {
        fragment.activity?.recreate()
    }
}
