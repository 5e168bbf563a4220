package picker

/** A row of a picker list: [title] shown, [value] given back when it is picked. */
class SearchItem(val title: String, val value: String) {
    override fun toString() = title
}
