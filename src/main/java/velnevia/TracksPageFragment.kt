package velnevia

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.keyinput.EventDispatcher

import atradio.app.R

import com.at.components.options.Options

import app.util2.ViewUtils

import events.ReloadOfflineAdaptersEvent
import app.event.RefreshEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import app.feed.PlayerFragment

import org.greenrobot.eventbus.ThreadMode

import fragments.BaseTracksFragment

/** Made anew by the system (no argument), the page takes the flag MainActivity.createLocalPage gives for Options.localPageIndex. */
class TracksPageFragment(
    val sortFlag: Boolean = Options.localPageIndex != 1
) : BaseTracksFragment() {
    /**
     * Posts go to the main thread. onDestroyView cancels pending callbacks, so the deferred task
     * cannot run after the view is gone.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    var listFragment: PlayerFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_tracks_page, container, false)

    override fun onDestroyView() {
        ViewUtils.cancelCallbacks(mainHandler)
        // Cleared so later reload events and clicks find no adapter to act on.
        listFragment = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so reload events sent while the fragment is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated so the value is already in place when the base class
        // runs. A false sortFlag gives 1.
        listMode = if (!sortFlag) 1 else 0
        super.onViewCreated(view, savedInstanceState)

        val transaction = childFragmentManager.beginTransaction()
        // Assigned before the post and the listeners, so both can reach it.
        listFragment = PlayerFragment()
        // Deferred work on the pending child transaction
        mainHandler.post {
            // The child list loads the device's tracks (EventDispatcher mode 4) once it is shown.
            listFragment?.let {
                it.adapter.pendingLoad = EventDispatcher(this, 4)
                transaction.replace(R.id.lcs_list_holder, it).commitAllowingStateLoss()
            }
        }

        view.findViewById<View>(R.id.lcs_shuffle_all_icon)
            .setOnClickListener(TracksClickListener(this, 0))
        view.findViewById<View>(R.id.lcs_shuffle_all_text)
            .setOnClickListener(TracksClickListener(this, 1))
        view.findViewById<View>(R.id.lcs_sort_desc)
            .setOnClickListener(TracksClickListener(this, 2))
        updateSortLabel()
        view.findViewById<View>(R.id.lcs_sort)
            .setOnClickListener(TracksClickListener(this, 3))
    }

    /**
     * Returns null when there is no view. Orders 1/3 and 2/4 share labels, and any unlisted order
     * shows the generic label.
     */
    fun updateSortLabel(): Unit? = view?.let {
        (it.findViewById<View>(R.id.lcs_sort_desc) as TextView).text = when (Options.localTracksOrder) {
            1 -> getString(R.string.a_to_z_c_sort_order)
            2 -> getString(R.string.z_to_a_c_sort_order)
            3 -> getString(R.string.a_to_z_c_sort_order)
            4 -> getString(R.string.z_to_a_c_sort_order)
            7 -> getString(R.string.newest_c_items_sort)
            8 -> getString(R.string.oldest_c_items_sort)
            else -> getString(R.string.sort_c_files)
        }
    }

    /** Lists the local tracks in [order] from now on: stored, shown in the label, and loaded again. */
    fun sortBy(order: Int) {
        Options.localTracksOrder = order
        updateSortLabel()
        listFragment?.resultsAdapter?.isRefreshing = true
        EventBus.getDefault().post(ReloadOfflineAdaptersEvent())
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReloadOfflineAdapters(
        @Suppress("unused_parameter") event: ReloadOfflineAdaptersEvent
    ): Unit? = listFragment?.resultsAdapter?.loadIfAttached()

    /**
     * After a rescan of the device's media (DebouncedChangeObserver), lists its tracks anew rather than
     * merged into those shown, so deleted files go and new ones come. A load under way reads them already.
     */
    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventRefresh(@Suppress("unused_parameter") event: RefreshEvent) {
        val adapter = listFragment?.resultsAdapter ?: return
        if (adapter.isLoading) return
        adapter.searchState.tracks = ArrayList()
        adapter.loadIfAttached()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
