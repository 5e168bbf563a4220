/*
 * Builds the ordered genre tile list for the shelf row. Feeds from a fallback playlist load form
 * the base. Fixed tiles are inserted at set positions, or appended when the list is too short, and
 * a seasonal tile may be added. Further genre tiles and a closing "more" tile are appended, and
 * the list passes through prepareFeeds before it is returned.
 */
package app.home2

import app.home.HomeFragment
import app.fetch.PlaylistUtils
import app.artist.Track
import app.fetch.Playlist
import app.download.ApiUrls
import app.feed.loadMedia
import app.fetch.prepareFeeds
import atradio.app.R
import app.download.AppSettings

suspend fun loadGenreList(adapter: AutoScrollAdapter): List<Track> {
    var lookup = Playlist()
    // Without a fragment context, no load runs and topFeeds is read from the freshly constructed
    // Playlist.
    adapter.fragment.context?.let { context ->
        val feedsUrl = PlaylistUtils.getFallbackUrl()
        loadMedia(context, lookup, feedsUrl, "")
    }
    val resultList = mutableListOf<Track>()
    val list = lookup.topFeeds
    if (list.isNotEmpty()) {
        resultList.addAll(list)
    }
    // Top hits and trending always occupy indexes 0 and 1, ahead of any loaded feeds.
    resultList.add(0, PlaylistUtils.createTrack(
        R.string.top_hits,
        "",
        "top_by_country",
        AppSettings.localize(AppSettings.countryTopUrl()),
    ))
    resultList.add(1, PlaylistUtils.createTrack(
        R.string.trending,
        "",
        "trending_by_country",
        AppSettings.localize(AppSettings.countryTrendingUrl()),
    ))
    // Reggaeton goes at index 3 only when at least two feeds loaded; otherwise it is appended, so
    // with no feeds it lands at index 2.
    if (resultList.size > 3) {
        resultList.add(3, PlaylistUtils.createTrack(
            R.string.genre_reggaeton,
            AppSettings.reggaetonTitle,
            "",
            HomeFragment.promoImageUrls.random(),
        ))
    } else {
        resultList.add(PlaylistUtils.createTrack(
            R.string.genre_reggaeton,
            AppSettings.reggaetonTitle,
            "",
            HomeFragment.promoImageUrls.random(),
        ))
    }


    val season = ApiUrls.currentSeason()
    // Seasons 1 to 4 pick a themed tile with a random cover, and seasons 2 and 4 share the
    // Christmas label with different titles; any other value gives a bare Track.
    val seasonTile = when (season) {
        1 -> {
            PlaylistUtils.createTrack(
                R.string.genre_halloween,
                AppSettings.halloweenTitle,
                "",
                HomeFragment.halloweenCovers.random(),
            )
        }

        2 -> { // Christmas
            PlaylistUtils.createTrack(
                R.string.genre_christmas,
                AppSettings.christmasTitleA,
                "",
                HomeFragment.christmasCovers.random(),
            )
        }

        3 -> {
            PlaylistUtils.createTrack(
                R.string.genre_valentine_s_day,
                AppSettings.valentineTitle,
                "",
                HomeFragment.valentineCovers.random(),
            )
        }

        4 -> {
            PlaylistUtils.createTrack(
                R.string.genre_christmas,
                AppSettings.christmasTitleB,
                "",
                HomeFragment.christmasCovers.random(),
            )
        }

        else -> {
            Track()
        }
    }

    // A tile with an empty url is skipped; reggaeton already made the list at least three long, so
    // the size check always passes.
    if (seasonTile.url.isNotEmpty() && resultList.size > 2) {
        resultList.add(2, seasonTile)
    }

    // Example: with no feeds the list is top, trending, season, reggaeton, so size 4 appends hip
    // hop; with three feeds and a season tile it lands at index 5, right after reggaeton.
    if (resultList.size > 5) {
        resultList.add(5, PlaylistUtils.createTrack(
            R.string.genre_hip_hop,
            AppSettings.hipHopTitle,
            "",
            "https://images.hearthis.at/c/r/o/_/uploads/9400523/image_track/4322711/w300_h300_q70_m1580416299----cropped_1580416296743.jpg",
        ))
    } else {
        resultList.add(PlaylistUtils.createTrack(
            R.string.genre_hip_hop,
            AppSettings.hipHopTitle,
            "",
            "https://images.hearthis.at/c/r/o/_/uploads/9400523/image_track/4322711/w300_h300_q70_m1580416299----cropped_1580416296743.jpg",
        ))
    }

    resultList.add(PlaylistUtils.createTrack(R.string.genre_house, AppSettings.houseTitle, "", AppSettings.houseUrl))

    resultList.add(PlaylistUtils.createTrack(R.string.genre_ambient, AppSettings.ambientTitle, "", AppSettings.ambientUrl))

    resultList.add(PlaylistUtils.createTrack(R.string.genre_70s_80s, AppSettings.decadeTitle("78"), "", AppSettings.decadeUrl("78")))
    resultList.add(PlaylistUtils.createTrack(R.string.genre_k_pop, AppSettings.kpopTitle, "", HomeFragment.bannerImageUrls.random()))



    resultList.add(PlaylistUtils.createTrack(R.string.genre_electronic, AppSettings.electronicTitle, "", AppSettings.electronicUrl))

    resultList.add(PlaylistUtils.createTrack(R.string.genre_dance_music, AppSettings.danceTitle, "", AppSettings.danceUrl))

    // The "more" tile is appended last.
    resultList.add(PlaylistUtils.createTrack(R.string.more, "", "more", HomeFragment.coverUrls.random()))


    return PlaylistUtils.prepareFeeds(resultList)
}
