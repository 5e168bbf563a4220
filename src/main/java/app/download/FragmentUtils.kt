package app.download

import androidx.fragment.app.Fragment

object FragmentUtils {
    /** Whether [fragment] is added to a live activity: AppUtils.isFragmentActive. */
    fun isActive(fragment: Fragment) = AppUtils.isFragmentActive(fragment)
}
