/*
 * Shows a dialog for picking a playlist from a list, with a search box for long lists and a button
 * that starts the new-playlist flow. The constructor orders the given entries, and onCreateView
 * builds the list from that order through SearchableItemAdapter. Row clicks go to
 * PlaylistPickListener and typing goes to SearchTextWatcher. The button hands this dialog's scope
 * and callback to DialogLaunchCoroutine, and onResume sizes the window to nearly the full screen
 * width.
 */
package app.playlist.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleCoroutineScope
import app.data.PlaylistEntry
import app.download.DensityUtils
import app.download.PermissionUtils
import app.overlay.OverlaySettings
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.launch

class AddToPlaylistDialog(
	val scope: LifecycleCoroutineScope,
	list: ArrayList<PlaylistEntry>,
	val callback: Function2<*, *, *>?
) : DialogFragment() {
	private var playlists: ArrayList<PlaylistChoice> = arrayListOf()

	init {
		val smartPlaylists = arrayListOf<PlaylistChoice>()
		val standardPlaylists = arrayListOf<PlaylistChoice>()

		list.forEach {
			if (it.count > 0) {
				// Entries with a positive count get kind "p", which the adapters check when
				// styling rows; zero or negative counts get an empty kind.
				smartPlaylists.add(PlaylistChoice(it.name, "p", it.id))
			} else {
				standardPlaylists.add(PlaylistChoice(it.name, "", it.id))
			}
		}
		// Empty-kind choices come first and "p" choices after, each group in input order; e.g.
		// counts [3, 0, 5] give the 0-count entry first, then 3, then 5.
		playlists = (standardPlaylists + smartPlaylists) as ArrayList<PlaylistChoice>
	}

	@SuppressLint("CutPasteId", "InflateParams")
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		saved: Bundle?
	): View? {
		val currentActivity = BaseApplication.currentActivity
		// Without a live current activity no view is returned, so the dialog has no content.
		if (currentActivity == null || currentActivity.isDestroyed || currentActivity.isFinishing) {
			return null
		}
		val view = inflater.inflate(R.layout.dialog_add_to_playlist, container, false)

		dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
		dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

		// The window takes the type from OverlaySettings only when overlay permission is held.
		if (PermissionUtils.canDrawOverlays(BaseApplication.currentActivity)) {
			dialog?.window?.setType(OverlaySettings.windowType)
		}

		view.findViewById<ListView>(R.id.apd_list_items)?.apply {
			onItemClickListener = PlaylistPickListener(this@AddToPlaylistDialog, view)
		}

		view.findViewById<ListView>(R.id.apd_list_items)?.apply {
			// Without an activity the list gets no adapter.
			adapter = activity?.run {
				SearchableItemAdapter(
					this,
					-1,
					R.id.apd_text_search,
					playlists
				)
			}
		}
		// The search panel shows only for more than seven playlists; with seven or fewer it is
		// hidden and no watcher is attached.
		if (playlists.size > 7) {
			view.findViewById<EditText>(R.id.apd_text_search).addTextChangedListener(
				SearchTextWatcher(view, 0)
			)
		} else {
			view.findViewById<View>(R.id.apd_search_panel).visibility = View.GONE
		}

		// The button does nothing unless the activity is a MainActivity.
		view.findViewById<Button>(R.id.apd_new_playlist).setOnClickListener {
			(activity as? MainActivity)?.let { mainActivity ->
				scope.launch { DialogLaunchCoroutine(this@AddToPlaylistDialog, mainActivity)(this) }
			}
		}

		return view
	}

	override fun onResume() {
		super.onResume()
		val window = dialog?.window
		val params = window?.attributes
		// MATCH_PARENT stays when there is no activity.
		params?.width = ViewGroup.LayoutParams.MATCH_PARENT

		// Full screen width minus a 16dp margin on each side
		activity?.apply {
			// If dpToPx gives 48 for 16, a 1080px-wide screen yields 1080 - 96 = 984px.
			params?.width = DensityUtils.screenWidth(this) - DensityUtils.dpToPx(this, 16) * 2
		}

		params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

		// Writing the attributes back applies the new width and height to the window.
		window?.attributes = params
	}
}
