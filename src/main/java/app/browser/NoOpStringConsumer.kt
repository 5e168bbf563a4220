/*
 * Function object that ignores its string; StringListAdapter's default handler.
 */
package app.browser

object NoOpStringConsumer : (String) -> Unit {
    override fun invoke(value: String) {}
}
