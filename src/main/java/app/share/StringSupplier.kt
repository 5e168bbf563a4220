/*
 * Supplies strings from Resources2.string, chosen by kind. Shared instances exist for kinds 0 to
 * 3, and invoke delegates to value.
 */
package app.share

import app.download.Resources2

/**
 * Supplies one of four string constants, chosen by [kind].
 */
class StringSupplier(val kind: Int) : Function0<String> {

    companion object {
        val ZERO = StringSupplier(0)
        val ONE = StringSupplier(1)
        val TWO = StringSupplier(2)
        val THREE = StringSupplier(3)
    }

    override fun invoke(): String = value()

    fun value(): String {
        // Any kind other than 0, 1 or 2 takes the else branch.
        return when (kind) {
            0 -> Resources2.string("")
            1 -> Resources2.string("")
            2 -> Resources2.string("")
            else -> Resources2.string("")
        }
    }
}
