/*
 * Returns, when invoked, either the activity's default view model factory or its view model store,
 * depending on the kind given at construction.
 */
package app.chat

import androidx.activity.ComponentActivity

internal class ActivityViewModelGetter(
    private val activity: ComponentActivity,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any =
        when (kind) {
            // Only a kind of 0 picks the factory, and every other value falls through to the
            // store.
            FACTORY -> activity.defaultViewModelProviderFactory
            else -> activity.viewModelStore
        }
    companion object {
        const val FACTORY = 0
    }
}
