package app.home

import app.download.ApiUrls

/**
 * Loaders of HomeFragment's cover lists, one lazy each: the images the content backend keeps for
 * a genre or season by its code (its picture and that of its best choice).
 */
object FileItem {
    private fun covers(code: String) = { listOf(ApiUrls.imageFor(code), ApiUrls.bestChoiceImageUrl(code)) }

    val categoryListALoader = covers("rg")
    val categoryListBLoader = covers("hh")
    val categoryListCLoader = covers("xm")
    val categoryListDLoader = covers("hl")
    val categoryListELoader = covers("va")
    val categoryListFLoader = covers("kp")
    val extraCategoryListLoader = covers("78")
}
