/*
 * Wraps a plain function as a LiveData observer that passes each new value straight to the
 * function.
 */
package app.chat

import androidx.lifecycle.Observer

internal class CallbackObserver(
    private val kind: Int,
    private val function: (Any?) -> (Unit)
)
    : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Equality and the hash use only the function, so two observers with different kinds but the
     * same function count as equal.
     */
    override fun equals(other: Any?): Boolean =
        other is CallbackObserver && function == other.function

    override fun hashCode(): Int = function.hashCode()

}
