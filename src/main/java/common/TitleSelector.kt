package common

import picker.SearchItem

/** Orders picker rows by their title. */
object TitleSelector : (SearchItem) -> String {
    override fun invoke(item: SearchItem) = item.title
}
