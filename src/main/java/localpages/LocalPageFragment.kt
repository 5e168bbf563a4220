package localpages

import androidx.fragment.app.Fragment

/** A page of the offline tab: the local tracks, their folders or their groups (Options.localPageIndex). */
abstract class LocalPageFragment : Fragment()
