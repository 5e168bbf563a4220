/*
 * Orders Track or BrowserEntry values by a string key, prefixing keys that are empty or start with
 * a non-letter with zzz so they fall behind letter-led keys, and negates the result for descending
 * order.
 */
package app.artist

import app.browser.BrowserEntry

/** Compares tracks or browser entries by name; keys that do not start with a letter sort towards the end. */
internal class SortKeyComparator(
    private val type: Int,
    private val sortByArtist: Boolean,
    private val ascending: Boolean,
) :
    kotlin.jvm.functions.Function2<Any?, Any?, Int> {
    override fun invoke(p1: Any?, p2: Any?): Int =
        when (type) {
            // Type 0 casts both arguments to Track and any other type casts to BrowserEntry, so
            // passing the wrong kind throws ClassCastException.
            0 -> {
                val p1Key = (p1 as Track).let { if (sortByArtist) it.artist else it.title }
                val p2Key = (p2 as Track).let { if (sortByArtist) it.artist else it.title }
                p1Key.let {
                    // Example: 99 Luftballons becomes zzz99 Luftballons and sorts after Adele
                    // because A precedes z; the comparison is case-sensitive.
                    if (it.isEmpty() || !Character.isLetter(it.first())) "zzz$it" else it
                }.compareTo(
                    p2Key.let {
                        if (it.isEmpty() || !Character.isLetter(it.first())) "zzz$it" else it
                    }
                ).let { c -> if (!ascending) -c else c }
            }
            else -> {
                // Without artist sorting both keys are empty, both become zzz, and every pair
                // compares equal.
                val p1Key = (p1 as BrowserEntry).let { if (sortByArtist) it.artist else "" }
                val p2Key = (p2 as BrowserEntry).let { if (sortByArtist) it.artist else "" }
                p1Key.let {
                    if (it.isEmpty() || !Character.isLetter(it.first())) "zzz$it" else it
                }.compareTo(
                    p2Key.let {
                        if (it.isEmpty() || !Character.isLetter(it.first())) "zzz$it" else it
                    }
                ).let { c -> if (!ascending) -c else c }
            }
        }
}
