/*
 * Builds the ordered list of GenreInfo presets shown as genres. getItems first appends a GenreInfo
 * for each code in the comma-separated Options.genres that ApiUrls.genreCounts() reports with a
 * count other than -1. It then walks the fixed genreItems table, skipping custom entries whose key
 * is listed in the options, moving the entry at GenreSelection.currentIndex() to the front and
 * appending the rest. Finally it pads with featuredItems according to the table size and ends with
 * compilationItems. The three arrays are fixed when the object is created, while the options,
 * counts and current index are read again on each call.
 */
package app.database

import android.text.format.DateUtils.HOUR_IN_MILLIS
import atradio.app.R
import app.download.ApiUrls
import app.download.GenreDefaults
import app.download.GenreInfo
import app.download.GenreSelection
import com.at.components.options.Options

internal object PlaylistPresets {
    /**
     * Returns a new array on each call; result is a var because Kotlin arrays have a fixed size
     * and each += builds a new array. The let block yields a new empty array, so the list starts
     * empty.
     */
    fun getItems(): Array<GenreInfo> {
        var result = GenreDefaults.defaultGenre.let {
            arrayOf<GenreInfo>()
        }
        Options.genres.split(",").forEach { genre ->
            val count = ApiUrls.genreCounts()[genre]
            // A code missing from the counts map, or with a count of -1, is left out, and the code
            // "nr" is left out in every case.
            if (count != null && count != -1 && genre != "nr") result += GenreInfo(genre)
        }
        val current = GenreSelection.currentIndex()
        genreItems.forEach { item ->
            val isCustom = item.category == "dl_genre"
            val key = item.key
            // A dl_genre entry whose key followed by a comma appears in Options.genres is skipped,
            // since the options loop above has already handled that key; the match is a plain
            // substring test on the raw option string.
            if (isCustom && Options.genres.contains(key + ",")) return@forEach
            // "nr" is dropped here as well, in line with the options loop.
            if (key == "nr") return@forEach
            // The preset whose index equals the current selection goes in front of everything,
            // including the option genres. For example, a result of [A, B] with current item C
            // becomes [C, A, B]; every other preset keeps table order at the end.
            if (item.index != current) {
                result += item
            } else {
                result = arrayOf(item) + result
            }
        }
        // Padding depends only on the table size, not on how many items were skipped or added
        // above. padCount makes genreItems.size + 1 + padCount a multiple of 3; for example, a
        // size of 10 gives mod = 11 % 3 = 2 and padCount = 1.
        val mod = (genreItems.size + 1) % 3
        if (mod > 0) {
            val padCount = 3 - mod
            // mod is 1 or 2 at this point, so padCount is 2 or 1. With 2, both featuredItems are
            // added; with 1, only the first is.
            if (padCount == 1) result += featuredItems[0]
            else result += featuredItems
        }
        // The compilation entry always comes last, after any padding.
        result += compilationItems
        return result
    }

    /**
     * The fixed preset table, listed by getItems in this order except for the current selection.
     * Entries use several GenreInfo constructors: a string resource with an HOUR_IN_MILLIS
     * multiple and a key, a bare code, a title resource with image and feed URLs, or image and
     * feed URLs with a title resource and an HOUR_IN_MILLIS multiple.
     */
    val genreItems = arrayOf(
            GenreInfo(
                R.string.new_music,
                HOUR_IN_MILLIS * 11,
                "main_playlist"
            ),
            GenreInfo(R.string.top_hits, HOUR_IN_MILLIS * 2, "top_by_country"),
            GenreInfo(R.string.trending, HOUR_IN_MILLIS * 8, "trending_by_country"),
            GenreInfo("rg"),

            GenreInfo("hh"),
            GenreInfo("pp"),
            GenreInfo("kp"),
            GenreInfo("la"),
            GenreInfo("ct"),
            GenreInfo("dn"),
            GenreInfo("en"),
            GenreInfo(ApiUrls.bestMusicImage, ApiUrls.bestMusicFeed, R.string.best_music, HOUR_IN_MILLIS * 11),
            GenreInfo(
                R.string.song_of_the_day,
                "https://is5-ssl.mzstatic.com/image/thumb/Podcasts113/v4/05/52/23/05522392-2b0e-227d-d8f6-a17f969b6370/mza_2282485350288370656.jpg/300x300bb.jpg",
                "https://www.omnycontent.com/d/playlist/bad5d079-8dcb-4630-8770-aa090049131d/32b2ac38-5a48-4300-9fa6-aa40002038b5/4ac1c451-4315-4096-ab9b-aa40002038c4/podcast.rss"
            ),
            GenreInfo(
                R.string.song_of_the_day,
                "https://is1-ssl.mzstatic.com/image/thumb/Podcasts123/v4/7c/9b/cd/7c9bcd4f-416b-2c1c-bcaa-241ddf0c01a7/mza_6662665975721396425.jpeg/300x300bb.jpg",
                "https://feeds.publicradio.org/public_feeds/song-of-the-day/itunes/rss"
            ),
            GenreInfo(
                R.string.song_of_the_day,
                "https://is2-ssl.mzstatic.com/image/thumb/Podcasts123/v4/9d/66/a6/9d66a6aa-70a7-925b-2a0f-7cdc7c66f8ff/mza_661525317696761910.png/300x300bb.jpg",
                "https://kutkutx.studio/category/song-of-the-day/feed"
            ),
            GenreInfo(
                "https://images.hearthis.at/sample/cover.jpg",
                "https://hearthis.at/sample-podcast/podcast/",
                R.string.application_title, HOUR_IN_MILLIS
            ),
            GenreInfo(
                R.string.genre_edm_electronic_dance_music,
                "https://media.redcircle.com/images/2020/6/15/23/db4e992b-7745-4cb0-b749-2f7aaf259c5f_c4fb8061-91fa-4ec2-bdf7-6c9bfbe08be2_9ad9e6b7-c2d9-4c2b-a36e-1f5c84e8902d_2afa66c3-f7bb-4db6-ad1e-7d7f9236e92a_ncs-songs.jpg",
                "https://feeds.redcircle.com/fc30c929-c00d-4bcb-912b-4b3d1eaeae29"
            ),

            GenreInfo("ca"),
            GenreInfo("gs"),
            GenreInfo("cw"),
            GenreInfo("ao"),
            GenreInfo("78"),
            GenreInfo("90"),
            GenreInfo("ed"),
            GenreInfo("rk"),
            GenreInfo("re"),
            GenreInfo("ur"),
            GenreInfo("ds"),
            GenreInfo("el"),
            GenreInfo("cl"),
            GenreInfo("bw"),
            GenreInfo("lf"),
            GenreInfo("bl"),
            GenreInfo("fn"),
            GenreInfo("so"),
            GenreInfo("jz"),
            GenreInfo("bn"),
            GenreInfo("fo"),
            GenreInfo("am"),
            GenreInfo("co"),
            GenreInfo("do"),
            GenreInfo("hs"),
            GenreInfo("dp"),
            GenreInfo("tr"),
            GenreInfo("ps"),
            GenreInfo("ut"),
            GenreInfo("fl"),
            GenreInfo("em"),
            GenreInfo("im"),
            GenreInfo("to"),
            GenreInfo("id"),
            GenreInfo("gl"),
            GenreInfo("pr"),
            GenreInfo("db"),
            GenreInfo("bb"),
            GenreInfo("ju"),
            GenreInfo("hc"),
            GenreInfo("sp"),
            GenreInfo("ta"),
            GenreInfo("ac"),
            GenreInfo("in"),
            GenreInfo("il"),
            GenreInfo("ep"),
            GenreInfo("an"),
            GenreInfo("rb"),
            GenreInfo("fs"),
            GenreInfo("si"),
            GenreInfo("op"),
            GenreInfo("na"),
            GenreInfo("sk"),
            GenreInfo("dh"),
            GenreInfo("es"),
            GenreInfo("rr"),
            GenreInfo("gr"),
            GenreInfo("hm"),
            GenreInfo("pu"),
            GenreInfo("ar"),
            GenreInfo("vo"),
            GenreInfo("st"),
            GenreInfo("kd"),
            GenreInfo("cb"),
            GenreInfo("ba"),
            GenreInfo("sa"),
            GenreInfo("cc"),
            GenreInfo("jp"),
            GenreInfo("as"),
            GenreInfo("cr"),
            GenreInfo("hw"),
            GenreInfo("wm"),
            GenreInfo("di"),
            GenreInfo("ft"),
            GenreInfo("fc"),
            GenreInfo("ri"),
            GenreInfo("sl"),
            GenreInfo("wd"),
            GenreInfo("dg"),
            GenreInfo("we"),
            GenreInfo("ho"),
            GenreInfo("ck"),
            GenreInfo("pa"),
            GenreInfo("rx"),
            GenreInfo("ga"),
            GenreInfo("lv"),
            GenreInfo("rm"),
            GenreInfo("dr"),
            GenreInfo("cn"),
            GenreInfo("bg"),
            GenreInfo("sm"),
            GenreInfo("lg"),
            GenreInfo("cs"),
            GenreInfo("xm"),
            GenreInfo("ea"),
            GenreInfo("tx"),
            GenreInfo("hl"),
            GenreInfo("va"),
            GenreInfo("ch"),
            GenreInfo("hd"),
            GenreInfo("me"),
            GenreInfo("ns"),
            GenreInfo("ro"),
            GenreInfo("ha"),
            GenreInfo("rc"),
            GenreInfo("gm"),
            GenreInfo("pn"),
            GenreInfo("bj"),
            GenreInfo("ab"),
            GenreInfo("lc")
        )

    /**
     * Padding entries for getItems, which relies on there being exactly two of them when padCount
     * is 2.
     */
    val featuredItems = arrayOf(
        GenreInfo(
            "https://is4-ssl.mzstatic.com/image/thumb/Podcasts123/v4/88/ba/05/88ba052d-8361-d635-9868-743921b908dc/mza_51257023204342782.png/300x300bb.jpg",
            "https://gdjb.podbean.com/feed.xml",
            R.string.genre_electronic,
            HOUR_IN_MILLIS * 11
        ),
        GenreInfo(
            R.string.song_of_the_day,
            "https://is1-ssl.mzstatic.com/image/thumb/Podcasts/v4/6e/6c/a4/6e6ca4c5-192a-a545-4f90-2f104c93504e/mza_1446880203226712372.jpg/300x300bb.jpg",
            "https://gdjb.podbean.com/feed.xml"
        )
    )

    /**
     * Suppresses the hard-coded string inspection for the "cm" literal passed to ApiUrls; this
     * single entry closes every list that getItems returns.
     */
    @Suppress("HardCodedStringLiteral")
    val compilationItems = arrayOf(
        GenreInfo(
            R.string.genre_compilations, ApiUrls.imageFor("cm"), ApiUrls.feedFor("cm")
        )
    )
}
