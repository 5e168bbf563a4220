package typeface

import android.content.res.Resources
import android.graphics.Typeface
import android.util.LruCache
import app.compat.CompatDelegate

/** Creates typefaces from font resources and keeps the recent ones. */
object TypefaceCache {
    /** Its font-family table is a ConcurrentHashMap (kind 16). */
    @JvmField
    val impl = CompatDelegate(16)

    @JvmField
    val cache = LruCache<String, Typeface>(16)

    fun createKey(resources: Resources, id: Int, path: String?, cookie: Int, style: Int) =
        resources.getResourcePackageName(id) + "-" + path + "-" + cookie + "-" + id + "-" + style
}
