package app.home

import app.download.ApiUrls

/**
 * Loaders of HomeFragment's cover lists, one lazy each: the images the content backend keeps for
 * a genre or season by its code (its picture and that of its best choice).
 */
object CoverLoaders {
    private fun covers(code: String) = { listOf(ApiUrls.imageFor(code), ApiUrls.bestChoiceImageUrl(code)) }

    val reggaetonCovers = covers("rg")
    val hipHopCovers = covers("hh")
    val christmasCovers = covers("xm")
    val halloweenCovers = covers("hl")
    val valentineCovers = covers("va")
    val kpopCovers = covers("kp")
    val decadeCovers = covers("78")
}
