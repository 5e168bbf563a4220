/*
 * Lazily yields a slot's text for ShortcutAdapter: kinds 1 and 2 give the top hits or trending
 * title through resolveTitle, and all other kinds give the adapter's default image.
 */
package app.ui.home

import atradio.app.R
import kotlin.jvm.internal.Lambda

class SectionTitleProvider(
    val adapter: ShortcutAdapter,
    val kind: Int
) : Lambda<String>(0), () -> String {

    override fun invoke(): String =
        when (kind) {
            0 -> adapter.defaultImage
            1 -> ShortcutAdapter.resolveTitle(adapter, R.string.top_hits)
            2 -> ShortcutAdapter.resolveTitle(adapter, R.string.trending)
            else -> adapter.defaultImage
        }
}
