package widget

typealias FontQuery = androidx.core.provider.FontRequest
typealias ItemHoverListener = androidx.appcompat.widget.MenuItemHoverListener

fun interface StateListener {
    fun onStateChanged(state: Int)
}

fun interface ValueListener {
    fun onValueChanged(value: Int)
}
