/*
 * Shows themes in a RecyclerView. Each cell gets the theme's name, a background and a click
 * listener that passes the theme and this adapter to ClickDispatcher. The list starts empty and
 * the adapter never adds to it, so it is filled through themes from outside.
 */
package themes

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.playback.tasks.PermissionFlags
import app.ui.listeners.ClickDispatcher
import atradio.app.R
import com.at.BaseApplication
import com.at.ui.themes.ThemeFragment
import com.at.ui.themes.ThemesActivity
import com.bumptech.glide.Glide

class ThemesAdapter(
    activity: ThemesActivity,
    val fragment: ThemeFragment
) :
    RecyclerView.Adapter<ThemeViewHolder>() {

    val mActivity: FragmentActivity
    val themes: MutableList<Theme?>

    init {
        this.themes = ArrayList()
        this.mActivity = activity
    }

    override fun getItemCount(): Int {
        return this.themes.size
    }

    override fun onBindViewHolder(holder: ThemeViewHolder, pos: Int) {
        // Entries may be null in the list, but binding needs a non-null theme at pos; a null one
        // fails this cast.
        val item = this.themes[pos] as Theme

        val name: CharSequence?;

        // A string resource id takes precedence over the literal name. If the application context
        // is null, the name stays null.
        if (item.nameId != -1) {
            val ctx = BaseApplication.context
            name = ctx?.getText(item.nameId)
        } else {
            name = item.name
        }

        holder.nameView.text = name
        val backgroundView = holder.backgroundView

        var image: Any? = null;
        var url : CharSequence?;

        // Background precedence: color as a drawable resource, then resourceId, then url.
        // A load still pending for the row's last theme is cleared first, with the image it showed.
        Glide.with(this.mActivity.applicationContext).clear(backgroundView)
        val color = item.color
        if (color != -1) {
            // This is set without Glide, so no error image applies. The clear before it keeps a
            // late load for the row's last theme from overwriting it.
            backgroundView.setImageResource(color)
        } else {
            val res = item.resourceId
            if (res != -1) {
                // Both Glide loads use the application context, so they follow the application's
                // lifecycle, not the activity's, and both show art1 on failure.
                Glide
                    .with(this.mActivity.applicationContext)
                    .load(res)
                    .centerCrop()
                    .error(R.drawable.art1)
                    .into(backgroundView);
            } else {
                url = item.url
                // With an empty url no background is loaded after the clear.
                if (url.length > 0) {
                    // A globally set image resource takes precedence over the theme's URL
                    image = PermissionFlags.imageResId
                    // For example, an imageResId of 5 loads that resource for every URL theme;
                    // only -1 lets the theme's own url load.
                    if (image == -1) {
                        image = url
                    }
                    Glide
                        .with(this.mActivity.applicationContext)
                        .load(image)
                        .centerCrop()
                        .error(R.drawable.art1)
                        .into(backgroundView);
                }
            }
        }

        // Each bind sets a new listener, so a recycled row reports its current theme.
        holder.itemView.setOnClickListener(ClickDispatcher(16, item, this))
    }

    /**
     * The cell is inflated with the parent's layout params but not attached, because RecyclerView
     * attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ThemeViewHolder {
        return ThemeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.theme_recycler_cell, parent, false)
        )
    }
}
