/*
 * Passes every call straight on to the top-level functions and property of package ii, keeping no
 * state of its own.
 */
package app.util

import android.app.Activity
import android.content.ContextWrapper
import android.widget.ImageView
import ii.loadMascotImage
import ii.replaceAll

/** The helpers of ii/AppHelpers.kt under the name their other callers use. */
object AppHelpers {
    /**
     * Both get and set go directly to ii.initialized, so the two names share one flag.
     */
    var initialized
        get() = ii.initialized
        set(value) { ii.initialized = value }

    fun <T> replaceAll(target: ArrayList<T>, source: ArrayList<T>) = target.replaceAll(source)
    fun addBookmark(context: ContextWrapper) = ii.addBookmark(context)
    fun setMascot(activity: Activity, view: ImageView) = loadMascotImage(activity, view)
}
