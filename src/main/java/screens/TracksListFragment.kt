/*
 * Builds a plain ListView coloured by the light-theme option. Once the view exists, it loads the
 * local tracks in the stored order into a fresh Playlist off the main thread, then lists their
 * display names. The adapter and click handler are set only after loading ends, so a tapped
 * position indexes the same tracks the names came from.
 */
package screens

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.download.AppUtils
import app.fetch.Playlist
import app.tracks.LoadLocalTracksTask
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The device's tracks to choose the alarm's sound from: a tap sets the alarm at the time kept in
 * AppUtils (pendingHour, pendingMinute) with that track, and closes the selector.
 */
class TracksListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ListView(inflater.context).apply { setBackgroundColor(if (Options.light) Color.WHITE else Color.BLACK) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as ListView
        val playlist = Playlist()
        // Scoped to the view's lifecycle, so the load is cancelled if the view goes first.
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) { LoadLocalTracksTask(Options.localTracksOrder, list.context, playlist, true)(this) }
            list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, playlist.tracks.map { it.buildDisplayName() })
            list.setOnItemClickListener { _, _, position, _ ->
                AppUtils.applyTime(requireActivity(), AppUtils.pendingHour, AppUtils.pendingMinute, playlist.tracks[position])
                // Pops the back stack after the time is applied, closing this selector.
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
    }
}
