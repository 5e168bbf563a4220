/*
 * Single-int listener interfaces, declared fun interface so Kotlin lambdas convert.
 */
package widget

fun interface StateListener {
    fun onStateChanged(state: Int)
}

fun interface ValueListener {
    fun onValueChanged(value: Int)
}
