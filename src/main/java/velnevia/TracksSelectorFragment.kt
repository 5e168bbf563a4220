/*
 * Hosts a TracksListFragment in its tsf_list_holder container under the tag fragment3. The child
 * is added once the view exists, and the tag check keeps a restored child from having a second one
 * stacked on top of it.
 */
package velnevia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import atradio.app.R

import screens.TracksListFragment

class TracksSelectorFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_tracks_selector, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // A list restored with this screen (after its activity was made anew) is shown again as it is.
        if (childFragmentManager.findFragmentByTag("fragment3") != null) return
        childFragmentManager
            .beginTransaction()
            .also {
                it.add(
                    view.findViewById<View>(R.id.tsf_list_holder).id,
                    TracksListFragment(), "fragment3"
                )
                // Commits even after state has been saved, so this add may be lost if the activity
                // is restored later.
                it.commitAllowingStateLoss()
            }
    }
}
