/*
 * Builds the home screen as one three-column grid. onViewCreated finds the recycler, fills ten
 * adapters in a fixed order and joins them in a ConcatAdapter, so they scroll as a single list
 * with the selected category first in the last section. The main-looper handler is shared by the
 * timed adapters and is cleared in onDestroyView. onStart and onStop register and unregister with
 * the default EventBus, so the subscription lasts only while the fragment is started. The
 * companion holds fixed image addresses, identifier arrays and lazily built cover lists for other
 * code to read.
 */
package app.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.CategoryAdapter
import app.category.CategoryHeaderAdapter
import app.download.ApiUrls
import app.download.CategorySettings
import app.event.PlayerStartPlayingEvent
import app.home2.AutoScrollAdapter
import app.section.SectionAdapter
import app.section.SectionHeaderAdapter
import app.shelf.ShelfAdapter
import app.shelf.ShelfHeaderAdapter
import app.top.TopAdapter
import app.util2.ViewUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import home.HomeHeaderAdapter
import home.PopularShelfAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds no list state apart from the handler: every call to onViewCreated builds new adapters, so
 * a view recreated from the back stack gets fresh adapters and a newly ordered category list.
 */
class HomeFragment : Fragment() {
    /**
     * Bound to the main looper. The same handler is given to TopAdapter and AutoScrollAdapter, and
     * onDestroyView passes it to ViewUtils.clearHandler, so one call there reaches both.
     */
    val handler = Handler(Looper.getMainLooper())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerStartPlaying(event: PlayerStartPlayingEvent) {
        // No action is taken for this event.
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing the container still lets the parent's layout params apply.
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The handler is a fragment field and lives longer than the view, so clearing it here
        // limits its queued work to the lifetime of the view rather than that of the fragment.
        ViewUtils.clearHandler(handler)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop: EventBus rejects a second register of the same subscriber, so every
        // register must be matched by an unregister before the next onStart.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reads the application's current activity instead of the fragment's host; if it is null,
        // finishing or destroyed, the method returns before any adapter is set and the recycler
        // stays empty.
        val activity = BaseApplication.currentActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        val recycler = view.findViewById<RecyclerView>(R.id.fh_recycler)
        // Three spans per row; HomeSpanSizeLookup, set below, decides how many of them each item
        // takes.
        val manager = GridLayoutManager(requireContext(), 3)
        recycler.setLayoutManager(manager)
        // With isolateViewTypes false, all child adapters share one view-type pool, so two
        // adapters must never use the same view-type number for different holders. Any stable ids
        // the adapters report are ignored.
        val config = ConcatAdapter.Config.Builder().setIsolateViewTypes(false).setStableIdMode(ConcatAdapter.Config.StableIdMode.NO_STABLE_IDS).build()
        // Slot index is display order, top to bottom. Slots 0 to 8 are filled directly and slot 9
        // after the categories load, so every slot is set before the spread at the end.
        val adapters = arrayOfNulls<RecyclerView.Adapter<*>>(10)
        val adapter0 = TopAdapter()
        adapter0.fragment = this
        adapter0.handler = handler
        adapters[0] = adapter0
        val adapter1 = SectionHeaderAdapter()
        adapter1.fragment = this
        adapters[1] = adapter1
        adapters[2] = SectionAdapter(2, this)
        adapters[3] = AutoScrollAdapter(this, handler)
        adapters[4] = HomeHeaderAdapter()
        adapters[5] = PopularShelfAdapter(5, this)
        adapters[6] = ShelfHeaderAdapter()
        adapters[7] = ShelfAdapter(9, this)
        adapters[8] = CategoryHeaderAdapter()
        // The categories are loaded synchronously on the main thread while the view is being
        // created.
        val categories = ApiUrls.loadCategories(
            BaseApplication.currentActivity, false, false, 0, 30
        )
        // The selected category is compared with each category's titleRes, so it is stored as a
        // string resource id.
        val catId = CategorySettings.selectedCategory()
        val list: MutableList<TitledImage> = ArrayList()
        // The selected category moves to the front and the rest keep their order. For example, A,
        // B, C with B selected gives B, A, C. With no match the order is unchanged. If two
        // categories share the selected titleRes, each is inserted at 0, so the later one ends up
        // first.
        for (category in categories) {
            val context = BaseApplication.currentActivity
            val item =
                TitledImage(context?.getString(category.titleRes) ?: "", category.image)
            if (category.titleRes != catId) {
                list.add(item)
            } else {
                list.add(0, item)
            }
        }
        adapters[9] = CategoryAdapter(this, list)
        // Set before the adapter is attached, so the first layout pass already uses these span
        // sizes.
        manager.spanSizeLookup = HomeSpanSizeLookup(recycler, 0)
        // The spread passes all ten adapters in index order; ConcatAdapter shows them one after
        // another in that order.
        recycler.setAdapter(ConcatAdapter(config, *adapters))
    }

    companion object {
        /**
         * A var, so other code may replace this default at runtime.
         */
        var defaultCoverUrl = "https://images.hearthis.at/c/r/o/_/uploads/9027514/image_track/4528251/w500_q70_m1585704574----cropped_1585704569022.jpg"
        val coverUrls = arrayOf(
            "https://images.hearthis.at/1/5/7/_/uploads/9360880/image_track/3902315/w500_h500_q70_----1571725620277.jpg", "https://images.hearthis.at/c/r/o/_/uploads/516230/image_track/3590742/w500_h500_q70_m1565617347----cropped_1565617332599.jpg", "https://images.hearthis.at/1/5/8/_/uploads/168570/image_track/4538406/w500_h500_q70_----1585946826025.jpg", "https://images.hearthis.at/1/5/6/_/uploads/8966915/image_track/3598490/w500_h500_q70_----1565892750264.jpg", "https://images.hearthis.at/1/5/7/_/uploads/1139688/image_track/3774492/w500_h500_q70_----1570531070398.jpg", "https://images.hearthis.at/1/5/6/_/uploads/9339726/image_track/3706600/w500_h500_q70_----1568611775338.jpg", "https://images.hearthis.at/c/r/o/_/uploads/970989/image_track/3094327/w400_h400_q70_m1558144972----cropped_1558144848855.jpg", "https://images.hearthis.at/1/5/5/_/uploads/9257843/image_track/3066843/w400_h400_q70_----1557089032077.jpg", "https://images.hearthis.at/c/r/o/_/uploads/168570/image_track/1736362/w400_q70_m1516848393----cropped_1516848389275.jpg", "https://images.hearthis.at/c/r/o/_/uploads/9347616/image_track/5121802/w400_h400_q70_m1600067241----cropped_1600067237076.jpg", "https://images.hearthis.at/1/5/5/_/uploads/9264959/image_track/3202865/w400_q70_----1559373012819.jpg"
        )
        /**
         * Also the default value of activeVideoIds below, which then refers to this same array
         * object.
         */
        val featuredVideoIds = arrayOf(
            "pok8H_KF1FA", "l0U7SxXHkPY", "nUEqPtVGIpE", "q0hyYWKXF0Q", "6ONRf7h3Mdk", "tbneQDc2H3I"
        )
        /**
         * The lettered groups, from C through P1, are fixed arrays read elsewhere by name; nothing
         * in this file refers to any of them.
         */
        val videoIdsGroupC = arrayOf("O2cXvH32AiM", "0_2d2432nxg", "rrMiZO5gJHw")
        val videoIdsGroupD = arrayOf(
            "R6HL54gkxNc",
            "Yaj_mCG7Oeg",
            "CbK8Ke1-Eew",
            "ITEigec_5Sg",
            "N_gD9-Oa0fg",
            "Z2eCmhBgsyI"
        )
        val videoIdsGroupE = arrayOf("l94v4YOqxOc", "DbYggJZTM70", "1rziSlOiIPk", "uZsZNGnOG7E")
        val videoIdsGroupF = arrayOf("clK-T5oI7Lg", "7WCAZUPEiuo", "OZD6Yu3YmnU")
        val videoIdsGroupG = arrayOf("vM7uead-fo8", "-dDiWj1R4Fw", "njfkpLY-umQ")
        val videoIdsGroupH = arrayOf("_-QlTPtBgV0", "DODLEX4zzLQ", "K2C7CY9E4Bk")
        val videoIdsGroupI = arrayOf("oK3rNDC10l8", "ntGL04fyGEI")
        val videoIdsGroupJ = arrayOf("EQlYA7kjZk8", "IT5xxzEtDgA", "84EE9_FWR0Y", "ZYdP-z7IpFU")
        val videoIdsGroupK = arrayOf("CnR89iQalNs", "zk-eY5S1Nck", "J8NxJP11BT8")
        val videoIdsGroupL = arrayOf("lY0RjYRd1VM", "sFGXNmBADb0", "wnarq2LuQ10")
        val videoIdsGroupM = arrayOf("Mk4ZzbOfD7E", "g5TY5qbP1Ko", "9rI5M5suNYw")
        val videoIdsGroupN = arrayOf("xUORmisJs_I", "WVgJDCEPPVY", "hlU5_ljepbM")
        val videoIdsGroupO = arrayOf("nHN55BirRSE", "vEnGu4qoLwQ", "gBaOAUG1zr8", "nHN55BirRSE")
        val videoIdsGroupP = arrayOf("eHp3MbsCbMg", "vmbJTFM4yG8")
        val videoIdsGroupQ = arrayOf("ktag_thnxB0", "zvwaiC9tnjY", "o-cBW-lXqW4")
        val videoIdsGroupR = arrayOf("RLY6gQOL2Jw", "LAIQXCs_LEk")
        val videoIdsGroupS = arrayOf("Lcz6Zzsk7fM", "fcBK-N6Eklg", "CuOYpnKYWw0")
        val videoIdsGroupT = arrayOf("_4GcBWQFtJA", "G3BDNgNnq-g")
        val videoIdsGroupU = arrayOf("y57sfQNv9ac", "ZJhfWOH-ujQ", "GlRXLTrNU-Y")
        val videoIdsGroupV = arrayOf("YPQ-LZuU9iM", "hkAHGGQmbbc", "9rcKqbiwfO4")
        val videoIdsGroupW = arrayOf("57YMa7kaZCA", "rF8bMaWLY-w", "Rfx5-7lZgLI")
        val videoIdsGroupX = arrayOf("EO7O4qKl4h0", "d5uHnukAbjY")
        val videoIdsGroupY = arrayOf("-GBQl10J8OU", "0Ev9mRPmeRA")
        val videoIdsGroupZ = arrayOf("EGSBUSs2N_4", "wP7VEhkPeNc")
        val videoIdsGroupA1 = arrayOf("vBfLnSEMNi4", "pnz4h55NVqY")
        val videoIdsGroupB1 = arrayOf(
            "P0lKDy6E918", "doteMqP6eSc", "TAHGZSeGVww", "Sgm_4WRcGRo", "TAHGZSeGVww"
        )
        val videoIdsGroupC1 = arrayOf("lw3mDJ0qdp0", "sglt5w479U0", "HFEcUGq6RYk")
        val videoIdsGroupD1 = arrayOf("_FDC4dQrB-8", "KNHP8NRbCmI", "9dbHg_8Vc3I")
        val videoIdsGroupE1 = arrayOf("gsjEX91vAgY", "tBf5ocbQYXY", "z4_ec_HSsf4")
        val videoIdsGroupF1 = arrayOf("zWaV_PTlCxk")
        val videoIdsGroupG1 = arrayOf("m4rw_CJsCMw", "nHN55BirRSE")
        val videoIdsGroupH1 = arrayOf("ubajYvP-6JM", "CQCcapWEbu8")
        val videoIdsGroupI1 = arrayOf("qkfDOg-uBhY", "-_c4lAchdK4")
        val videoIdsGroupJ1 = arrayOf("rDH6Ifo9nTg", "TPigTayUVBc", "gCRH1fd-z4o", "2yohuzFZvew")
        val videoIdsGroupK1 = arrayOf("JFrEO0nqNsQ", "pfTjURFiBps")
        val videoIdsGroupL1 = arrayOf("rEWaqUVac3M", "OwIavT_KMJA")
        val videoIdsGroupM1 = arrayOf("2HtaIvb61Uk", "78fqPanXqaY")
        val videoIdsGroupN1 = arrayOf("CKGN-useSD8", "a4uiaRjqCvc")
        val videoIdsGroupO1 = arrayOf("JtF-x8EMMCM", "lIi7Jj32XUc")
        val videoIdsGroupP1 = arrayOf("DcUL7jezgxQ", "9ufsaXAaZ80")
        val headerImageUrls = arrayOf(
            "https://upload.wikimedia.org/wikipedia/fr/thumb/3/36/NRJ_Hits_2017.svg/236px-NRJ_Hits_2017.svg.png",
            "https://lh3.googleusercontent.com/I1Q_ohFz4PlMfK-u9uS7pWafi_eTtKdSEPrwnfCkB28u7qm8JtcBMo2sneSUWC19J-Q=w300"
        )
        /**
         * Chosen once, when the companion is first initialised: with Options.light set, a
         * three-item array; otherwise featuredVideoIds itself. A later change to Options.light
         * does not update it, but code elsewhere may reassign it because it is a var.
         */
        var activeVideoIds = if (Options.light) arrayOf(
            "omzk3klIy0E", "q0hyYWKXF0Q", "6ONRf7h3Mdk"
        ) else featuredVideoIds
        /**
         * A var, so callers may swap in a different array.
         */
        var fallbackVideoIds = arrayOf(
            "a9HIaGcBocc",
            "6UK85MH5PmY",
            "RNJmYEM2Sek",
            "rTaIvPtgge8"
        )
        val chartVideoIds = arrayOf(
            "YQHsXMglC9A", "AoAm4om0wTs",
            "cmSbXsFE3l8", "Pkh8UtuejGw", "JGwWNGJdvx8", "kJQP7kiw5Fk", "60ItHLz5WEA"
        )
        val newsVideoIds = arrayOf("JGwWNGJdvx8", "PMivT7MJ41M", "v_4fljfr2r4")

        /** The suggested names SectionAdapter shows, three rows at most; MainActivity.shuffleSuggestions fills them. */
        var firstRowItems = arrayOf<String>()
        var secondRowItems = arrayOf<String>()
        var thirdRowItems = arrayOf<String>()
        /**
         * Declared without by, so the field is a Lazy object: callers must read .value, and the
         * loader runs on that first read under the default synchronized mode.
         */
        val reggaetonCovers =
            lazy(CoverLoaders.reggaetonCovers)
        val hipHopCovers =
            lazy(CoverLoaders.hipHopCovers)
        /**
         * Declared with by, so reading the property returns the loaded value directly;
         * CoverLoaders.christmasCovers runs on the first read only.
         */
        val christmasCovers by lazy(CoverLoaders.christmasCovers)
        val promoImageUrls = arrayOf(
            "https://images.hearthis.at/1/6/0/_/uploads/9427681/image_track/5222060/w300_h300_q70_----1602954335770.jpg",
            "https://images.hearthis.at/c/r/o/_/uploads/9427681/image_track/5246106/w300_h300_q70_m1603622909----cropped_1603622907069.jpg",
            "https://is2-ssl.mzstatic.com/image/thumb/Podcasts113/v4/67/77/b2/6777b265-6a83-1e1e-d298-d213cccb7370/mza_4279309992305378456.jpg/300x300bb.jpg",
            "https://images.hearthis.at/c/r/o/_/uploads/9035252/image_track/2683529/w400_h400_q70_m1548258129----cropped_1548258114017.jpg"
        )
        /**
         * Delegated like christmasCovers, so the first read runs the loader and later reads reuse
         * the result.
         */
        val halloweenCovers by lazy(CoverLoaders.halloweenCovers)
        val valentineCovers by lazy(CoverLoaders.valentineCovers)

        /**
         * Companion initialisers run in source order, so this block runs after valentineCovers and
         * before kpopCovers.
         */
        init {
            // Created but not kept.
            lazy(CoverLoaders.decadeCovers)
        }

        /**
         * Like reggaetonCovers, this is a Lazy object whose loader runs on the first read of
         * .value.
         */
        val kpopCovers = lazy(CoverLoaders.kpopCovers)
        /**
         * Three fixed image addresses, read by name outside this file.
         */
        val bannerImageUrls = arrayOf(
            "https://images.hearthis.at/1/5/8/_/uploads/9117728/image_track/4640882/w400_q70_----1587964608953.jpg",
            "https://images.hearthis.at/1/5/9/_/uploads/9117728/image_track/4871894/w400_q70_----1592539715683.jpg",
            "https://d3wo5wojvuv7l.cloudfront.net/images.spreaker.com/original/5010c009d934bc05d43fb7617ac88983.jpg"
        )


        /**
         * Fixed image addresses that code elsewhere reads by name.
         */
        val sliderImageUrls = arrayOf(
            "https://images.hearthis.at/c/r/o/_/uploads/9262241/image_track/4920890/w300_q70_m1593917571----cropped_1593917559932.jpg", "https://images.hearthis.at/c/r/o/_/uploads/9579177/image_track/5381789/w300_q70_m1607281664----cropped_1607281659977.jpg", "https://images.hearthis.at/1/_/2/_/uploads/dummy/w300_q70_----1_2021_07-2.jpg"
        )
        /**
         * Fixed image addresses that code elsewhere reads by name.
         */
        val thumbnailImageUrls = arrayOf(
            "https://images.hearthis.at/1/5/5/_/uploads/9231562/image_track/3075856/w300_q70_----1557270668634.jpg", "https://images.hearthis.at/1/6/1/_/uploads/1059726/image_track/5790039/w300_q70_----1617134908382.jpg", "https://images.hearthis.at/c/r/o/_/uploads/9754424/image_user/w300_q70_m1609512181----cropped_1609512160299.jpg"
        )
    }
}
