/*
 * Shows a fixed row of ten home shortcuts in a RecyclerView. Each ShortcutItem bundles lazily
 * evaluated image and title providers, a button label and click handlers, built from the shared
 * HomeShortcutSpec and GenreShortcutSpec instances plus SectionTitleProvider instances bound to
 * this adapter. Binding wires both click targets first. It loads the image with Glide and fills
 * the title only once a live fragment has been assigned, so fragment must be set before images
 * appear.
 */
package app.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.download.AppUtils
import app.download.DensityUtils
import app.download.LocaleHelper
import app.home.HomeFragment
import app.playback.tasks.PermissionFlags
import app.util2.ViewUtils
import atradio.app.R
import com.at.BaseApplication
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class ShortcutAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Pixel radius computed once from 10 dp and reused by every bound image's RoundedCorners
     * transform.
     */
    val cornerRadius = DensityUtils.dpToPx(context, 10)
    /**
     * Read once when the adapter is constructed; SectionTitleProvider kinds 0 and 3 return it.
     */
    val defaultImage = HomeFragment.defaultCoverUrl

    val items = arrayOf(
        ShortcutItem(
            SectionTitleProvider(this, 0),
            HomeShortcutSpec.topRatedTitle,
            HomeShortcutSpec.lyricsAction,
            R.string.lyrics,
            HomeShortcutSpec.lyricsSearchAction
        ),
        ShortcutItem(HomeShortcutSpec.topHitsImage, SectionTitleProvider(this, 1), HomeShortcutSpec.sleepTimerCardAction, R.string.sleep_timer, HomeShortcutSpec.sleepTimerAction),
        ShortcutItem(HomeShortcutSpec.trendingImage, SectionTitleProvider(this, 2), HomeShortcutSpec.identifyCardAction, R.string.identify_music, HomeShortcutSpec.identifyAction),
        ShortcutItem(HomeShortcutSpec.reggaetonImage, HomeShortcutSpec.reggaetonTitle, HomeShortcutSpec.reggaetonAction, R.string.themes, HomeShortcutSpec.themesSelectAction),
        ShortcutItem(HomeShortcutSpec.hipHopImage, HomeShortcutSpec.hipHopTitle, HomeShortcutSpec.hipHopAction, R.string.radio, HomeShortcutSpec.radioAction),
        ShortcutItem(HomeShortcutSpec.tranceImage, HomeShortcutSpec.tranceTitle, HomeShortcutSpec.tranceAction, R.string.promote_your_music, HomeShortcutSpec.promoteAction),
        ShortcutItem(HomeShortcutSpec.latinImage, HomeShortcutSpec.latinTitle, HomeShortcutSpec.latinAction, R.string.sleep_timer, HomeShortcutSpec.sleepTimerOpenAction),
        ShortcutItem(HomeShortcutSpec.workoutImage, HomeShortcutSpec.workoutTitle, HomeShortcutSpec.workoutAction, R.string.themes, HomeShortcutSpec.themesOpenAction),
        ShortcutItem(HomeShortcutSpec.hsImage, GenreShortcutSpec.houseTitle, GenreShortcutSpec.houseAction, R.string.identify_music, GenreShortcutSpec.sleepTimerAction),
        ShortcutItem(SectionTitleProvider(this, 3), GenreShortcutSpec.topRatedTitle, GenreShortcutSpec.lyricsAction, R.string.lyrics, GenreShortcutSpec.lyricsSearchAction)
    )

    /**
     * Stays null until assigned from outside. While it is null or inactive, binding stops after
     * setting the click listeners and button text, so the recycled image, badge and title are left
     * as they were.
     */
    var fragment: Fragment? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ShortcutViewHolder.
        val holder = holder as ShortcutViewHolder
        val item: ShortcutItem = items[position]
        val itemView: View = holder.itemView
        val image = itemView.findViewById<ImageView>(R.id.image_playlist_item)
        // Kind 0 routes image taps to onImageClick and kind 1 routes label taps to onButtonClick;
        // fresh listeners replace the recycled ones on every bind.
        image.setOnClickListener(ClickDispatcher(item, 0))
        val textView = itemView.findViewById<TextView>(R.id.ht_music_assistant_text)
        textView.text = textView.context.getString(item.buttonText)
        textView.setOnClickListener(ClickDispatcher(item, 1))
        val fragment = this.fragment
        if (fragment == null || !AppUtils.isFragmentActive(fragment)) return
        // A recycled cell's badge is hidden first, then shown again only for a badged item.
        ViewUtils.setGone(itemView.findViewById<View?>(R.id.ivp_non_yt))
        if (item.showBadge) {
            ViewUtils.setVisible(itemView.findViewById<View?>(R.id.ivp_non_yt))
        }

        // Glide.with(fragment) ties the load to the fragment's lifecycle.
        val requests = com.bumptech.glide.Glide.with(fragment)
        // The provider must return text for this cast. A blank string, such as the empty result
        // when the main activity is null, loads the bundled top_charts drawable instead.
        val imageSource = item.image.invoke() as CharSequence
        requests
            .load(if (imageSource.isBlank()) R.drawable.top_charts else imageSource)
            .centerCrop()
            .dontAnimate()
            .placeholder(PermissionFlags.placeholders.random())
            .transform(CenterCrop(), RoundedCorners(cornerRadius))
            .into(image)
        itemView.findViewById<TextView>(R.id.text_playlist_item).text = item.title.invoke() as CharSequence
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the cell itself; parent only
        // supplies the layout params.
        return ShortcutViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.horizontal_scroller_slider_pager_image_cell, parent, false
            )
        )
    }

    companion object {
        /**
         * Builds a two-line title: for example, title T with country XY gives T, a newline, then
         * XY, and a blank country leaves just the title.
         */
        @JvmStatic
        fun resolveTitle(adapter: ShortcutAdapter, resId: Int): String {
            // Returns "" when BaseApplication.mainActivity is null.
            val title = BaseApplication.mainActivity?.getString(resId).orEmpty()
            val countryCode = LocaleHelper.countryName
            if (countryCode.isBlank()) return title
            return title + "\n" + countryCode
        }
    }
}
