package localpages

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.download.PermissionUtils
import app.playback.tasks.PermissionCallback

/**
 * A page of the offline tab: the local tracks, their folders or their groups (Options.localPageIndex).
 * The user's music is read here first, so the page asks for the media permission, as the menus ask
 * for theirs; once given, the library is read again.
 */
abstract class LocalPageFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionUtils.ensurePermission(requireActivity(), PermissionCallback(requireActivity(), 4), 2)
    }
}
