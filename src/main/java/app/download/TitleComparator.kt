package app.download

import app.playlist.ui.PlaylistChoice
import kotlin.jvm.internal.Lambda

// All three instances order PlaylistChoice by title in the same way.
class TitleComparator(@JvmField val mode: Int) : Lambda<Any>(2), (Any?, Any?) -> Any {

    companion object {
        @JvmField
        val BY_TITLE = TitleComparator(0)

        @JvmField
        val BY_TITLE_ALT = TitleComparator(1)

        @JvmField
        val BY_TITLE_THIRD = TitleComparator(2)

        /** Orders by what [selector] gives, as compareBy does; [mask] tells the arguments left out. */
        operator fun <T> invoke(selector: (T) -> Comparable<*>?, @Suppress("UNUSED_PARAMETER") mask: Int): Comparator<T> = compareBy(selector)
    }

    /**
     * Both arguments must be PlaylistChoice, else the casts throw ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        return when (mode) {
            0, 1 -> compareTitles(p1 as PlaylistChoice, p2 as PlaylistChoice)
            else -> compareTitles(p1 as PlaylistChoice, p2 as PlaylistChoice)
        }
    }

    /**
     * Negative, zero or positive as first's title orders before, equal to or after second's.
     */
    fun compareTitles(first: PlaylistChoice, second: PlaylistChoice): Int {
        return when (mode) {
            0, 1 -> first.title.compareTo(second.title)
            2 -> first.title.compareTo(second.title)
            else -> first.title.compareTo(second.title)
        }
    }
}
