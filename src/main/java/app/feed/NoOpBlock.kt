/*
 * A shared no-argument function whose invocation does nothing.
 */
package app.feed

object NoOpBlock: () -> Unit {
    override fun invoke() {}
}
