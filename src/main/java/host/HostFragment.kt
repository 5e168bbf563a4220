/*
 * Container fragment that shows one child fragment at a time in hosted_fragment_container through
 * its child fragment manager. Each shown fragment is pushed onto the child back stack. A fragment
 * placed in contentFragment before the view exists is shown when the view is created and is then
 * cleared. Fragment-manager errors are reported to ErrorReporter instead of being thrown.
 */
package host

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.playback.tasks.ErrorReporter
import atradio.app.R

class HostFragment() : Fragment() {
    @JvmField
    var contentFragment: Fragment? = null

    constructor(id: Int) : this()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val fragmentView =
            inflater.inflate(
                R.layout.host_fragment,
                container,
                false,
            )

        // show the pending fragment, if one was set.
        val fragment = contentFragment
        if (fragment != null) {
            // Passing false clears the whole child back stack first, so the pending fragment
            // becomes the only entry.
            showFragment(fragment, false)
            // Cleared so a later view recreation does not show the same fragment again.
            contentFragment = null
        }
        return fragmentView
    }

    /**
     * Number of child back-stack entries, or DEFAULT_COUNT (0) when reading it throws, for example
     * when the fragment is not attached to a host.
     */
    val fragmentCount: Int
        get() {
            var count = DEFAULT_COUNT
            try {
                count = childFragmentManager.backStackEntryCount
            } catch (e: Exception) {
                ErrorReporter.reportError(e, false)
            }
            return count
        }

    fun navigateBack() = clearChildFragments()

    fun clearChildFragments() {
        try {
            val fm = childFragmentManager
            val backStackCount = fm.backStackEntryCount
            // Pops one entry. popBackStack is asynchronous, so fragmentCount changes only after
            // the manager runs its pending operations.
            if (backStackCount > 0) {
                try {
                    fm.popBackStack()
                } catch (e: Exception) {
                    ErrorReporter.reportError(e, false)
                }
            }
        } catch (e: Exception) {
            ErrorReporter.reportError(e, false)
        }
    }

    fun showFragment(
        fragment: Fragment?,
        addToBackStack: Boolean,
    ) {
        try {
            if (!addToBackStack) {
                // totally clear
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }

            if (fragment != null) {
                val transaction = childFragmentManager.beginTransaction()

                // The transaction is added even when addToBackStack is false. After a full clear
                // it becomes the only entry, and popping it reverses the replace, leaving the
                // container empty.
                transaction.addToBackStack(null)

                transaction.replace(R.id.hosted_fragment_container, fragment)

                // commitAllowingStateLoss allows the commit after state has been saved, but the
                // change can then be lost if that state is restored.
                transaction.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            ErrorReporter.reportError(e, false)
        }
    }

    companion object {
        const val DEFAULT_COUNT = 0
    }
}
