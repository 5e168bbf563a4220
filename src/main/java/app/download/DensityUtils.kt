package app.download

import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import atradio.app.R
import com.at.components.options.Options
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import events.ClearHistoryEvent
import org.greenrobot.eventbus.EventBus

/** Sizes in pixels, image options, and showing or hiding views. */
object DensityUtils {
    /** Width to height of videos, 16:9. */
    val aspectRatio = lazy(ConfigValueSupplier.KEY_18)

    /** Rounded corners of artwork. */
    val imageTransformation = RoundedCorners((8 * Resources.getSystem().displayMetrics.density).toInt())

    fun dpToPx(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun screenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    /** Height of a 16:9 video [width] pixels wide. */
    fun videoHeightFor(width: Int) = (width / (aspectRatio.value as Number).toFloat() + 0.5f).toInt()
    fun heightForWidth(width: Int) = videoHeightFor(width)

    /** Artwork filling its cell. */
    fun requestOptions() = RequestOptions.centerCropTransform()

    /** Artwork filling its cell, with rounded corners. */
    fun glideOptions() = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), imageTransformation))

    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setVisibleOrGone(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setVisibleFlag(view: View?, visible: Boolean) = setVisibleOrGone(view, visible)

    fun setActivatedFlag(view: View?, activated: Boolean) {
        view?.isActivated = activated
    }

    /** Tints [background] with [color]; transparent clears it. */
    fun tintBackground(color: Int, background: Drawable?) {
        background?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /** A playlist name as the user reads it. */
    fun displayTitle(context: Context, name: String) = name.ifBlank { context.getString(R.string.playlists) }

    /** Forgets the searched words; [notify] lets open screens update. */
    fun clearSearchHistory(context: Context, notify: Boolean) {
        Options.prefs.edit().remove("search_history").apply()
        if (notify) EventBus.getDefault().postSticky(ClearHistoryEvent())
    }

    /** Before the layout: the screen follows the light or dark choice of Options. */
    fun prepare(activity: AppCompatActivity) {
        activity.delegate.localNightMode = if (Options.light) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES
    }

    /** After the layout: its toolbar becomes the action bar, with Up going back. */
    fun setup(activity: AppCompatActivity) {
        val toolbar = activity.findViewById<Toolbar?>(R.id.toolbar) ?: return
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { activity.onBackPressedDispatcher.onBackPressed() }
    }

    /** Settings of the floating player: low-RAM devices may not draw over other apps, so they are hidden there. */
    fun applyToViews(views: Array<View>) {
        val lowRam = (views.firstOrNull()?.context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.isLowRamDevice == true
        views.forEach { setVisibleOrGone(it, !lowRam) }
    }
}
